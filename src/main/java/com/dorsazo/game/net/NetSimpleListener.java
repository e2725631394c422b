/*
 * Empty implementations of every listener callback for a given result type, so a subclass
 * overrides only the ones it needs.
 */
package com.dorsazo.game.net;

public class NetSimpleListener<Result> implements NetAPIListener<Result> {
    @Override
    public void onStart(NetAPIBase<Result> api) {

    }

    @Override
    public void onSucceed(NetAPIBase<Result> api, Result result) {

    }

    @Override
    public void onError(NetAPIBase<Result> api, ErrorInfo errorInfo) {

    }

    @Override
    public void onProgress(NetAPIBase<Result> api, Object... progress) {

    }
}
