/*
 * Empty callbacks for untyped-result listeners, such as multiRequestAPI takes, so callers override
 * only what they need.
 */
package com.dorsazo.game.net;

public class NetMultiListener implements NetAPIListener<Object> {
    @Override
    public void onStart(NetAPIBase<Object> api) {

    }

    @Override
    public void onSucceed(NetAPIBase<Object> api, Object result) {

    }

    @Override
    public void onError(NetAPIBase<Object> api, ErrorInfo errorInfo) {

    }

    @Override
    public void onProgress(NetAPIBase<Object> api, Object... progress) {

    }
}
