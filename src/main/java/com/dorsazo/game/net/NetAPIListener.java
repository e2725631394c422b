/*
 * Receives the lifecycle of one API request, with each call delivered on the UI thread.
 */
package com.dorsazo.game.net;

public interface NetAPIListener<Result> {
    void onStart(NetAPIBase<Result> api);

    void onSucceed(NetAPIBase<Result> api, Result result);

    void onError(NetAPIBase<Result> api, ErrorInfo errorInfo);

    void onProgress(NetAPIBase<Result> api, Object... progress);
}
