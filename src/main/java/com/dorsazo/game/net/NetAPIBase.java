/*
 * Runs one API request on an executor thread and reports its lifecycle to a listener on the UI
 * thread. run() calls the subclass's requestAPI, parses the text as JSON, checks "rst" and hands
 * the object to parseResult. Each outcome posts a message to the shared UIHandler, which calls
 * back into one of the invoke methods. mFinishRequest lets only the first success or failure
 * through, and clearUp releases references after that final callback.
 */
package com.dorsazo.game.net;

import android.os.Handler;
import android.util.Log;

import ahsy.earl.player.core.BaseModel;
import com.pritanor.JsonUtil;
import com.pritanor.NetCore;
import com.pritanor.NetCoreClientInfo;
import com.pritanor.NetCoreException;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * mResult and mErrorInfo are written on the worker thread and read on the UI thread when the
 * posted message is handled.
 */
public abstract class NetAPIBase<Result> implements Runnable {
    protected final String TAG = this.getClass().getSimpleName();

    protected Result mResult;
    protected ErrorInfo mErrorInfo;

    // 请求完成标识
    protected boolean mFinishRequest;
    protected long mStartTime;

    protected NetCore mNetCore;
    protected NetAPIListener<Result> mApiListener;
    protected Handler mUIHandler;

    protected double mServerTime;
    protected NetCoreClientInfo mClientInfo;

    /**
     * Once this has run, mNetCore and mUIHandler are null, so the instance needs configAPI again
     * before it can run.
     */
    private void clearUp() {
        if (NetAPIManager.sDebug || Log.isLoggable(NetAPIManager.TAG, Log.DEBUG)) {
            Log.v(TAG, "clearUp");
        }
        mNetCore = null;
        mApiListener = null;
        mUIHandler = null;
        mResult = null;
    }

    /**
     * Called on the UI thread for MSG_SUCCEED. The log line temporarily sets the shared
     * BaseModel.sFormat flag and then restores its previous value.
     */
    void invokeSucceed() {
        if (NetAPIManager.sDebug || Log.isLoggable(NetAPIManager.TAG, Log.DEBUG)) {
            boolean prev = BaseModel.sFormat;
            BaseModel.sFormat = true;
            Log.v(TAG, "NET--onSucceed, api:" + this + ", result:" + mResult);
            BaseModel.sFormat = prev;
        }
        if (mApiListener != null) {
            mApiListener.onSucceed(this, mResult);
            clearUp();
        }
    }

    /**
     * run sets mErrorInfo before each sendError call it makes, so the log line can read it.
     */
    void invokeFailed() {
        if (NetAPIManager.sDebug || Log.isLoggable(NetAPIManager.TAG, Log.ERROR)) {
            Log.e(TAG, "NET--onError, api:" + this + ", errorInfo:" + mErrorInfo.toFormatedString(), mErrorInfo.errorDetail);
        }
        if (mApiListener != null) {
            mApiListener.onError(this, mErrorInfo);
            clearUp();
        }
    }

    /**
     * Start and progress callbacks do not clear up, because a final callback still follows.
     */
    void invokeStart() {
        if (NetAPIManager.sDebug || Log.isLoggable(NetAPIManager.TAG, Log.DEBUG)) {
            Log.v(TAG, "NET--onStart, api:" + this);
        }
        if (mApiListener != null) {
            mApiListener.onStart(this);
        }
    }

    void invokeProgress(Object... progress) {
        if (NetAPIManager.sDebug || Log.isLoggable(NetAPIManager.TAG, Log.DEBUG)) {
            Log.v(TAG, "NET--onProgress, api:" + this + ", progress:" + Arrays.toString(progress));
        }
        if (mApiListener != null) {
            mApiListener.onProgress(this, progress);
        }
    }


    /**
     * A second call, or a call after sendSucceed, returns early until resetRequest clears the
     * flag.
     */
    protected void sendError() {
        if (mFinishRequest) { // 过滤重复发送
            return;
        }

        if (NetAPIManager.sDebug || Log.isLoggable(NetAPIManager.TAG, Log.DEBUG)) {
            Log.v(TAG, "NET--request use time(ms):" + (System.currentTimeMillis() - mStartTime));
        }

        mFinishRequest = true;
        mUIHandler.obtainMessage(NetAPIManager.UIHandler.MSG_FAILED, this).sendToTarget();
    }

    /**
     * This call is not guarded by the flag, but run skips it once the request has finished.
     */
    protected void sendStart() {
        mStartTime = System.currentTimeMillis();

        mUIHandler.obtainMessage(NetAPIManager.UIHandler.MSG_START, this).sendToTarget();
    }

    protected void sendSucceed() {
        if (mFinishRequest) { // 过滤重复发送
            return;
        }

        if (NetAPIManager.sDebug || Log.isLoggable(NetAPIManager.TAG, Log.DEBUG)) {
            Log.v(TAG, "NET--request use time(ms):" + (System.currentTimeMillis() - mStartTime));
        }

        mFinishRequest = true;
        mUIHandler.obtainMessage(NetAPIManager.UIHandler.MSG_SUCCEED, this).sendToTarget();
    }

    /**
     * Progress is wrapped in a ProgressObj because a Message carries one object. It is not gated
     * by mFinishRequest.
     */
    protected void sendProgress(Object... progress) {
        mUIHandler.obtainMessage(NetAPIManager.UIHandler.MSG_PROGRESS,
                new NetAPIManager.ProgressObj(this, progress))
                .sendToTarget();
    }


    /**
     * 检测返回结果是否有错误
     */
    protected boolean checkAPIResultError(JSONObject jsonObj) {
        // A null object or a missing "rst" key counts as an error, and otherwise only the exact
        // value "error" does. For example {"rst":"ok"} passes, while {"data":[]} fails.
        if (jsonObj == null) {
            return true;
        }
        if (jsonObj.has("rst")) {
            String rst = JsonUtil.getString(jsonObj, "rst", null);

            if ("error".equals(rst)) {
                return true;
            }
        } else {
            return true;
        }

        return false;
    }

    /**
     * 获取返回数据结果中可能包装的内部对象
     */
    protected JSONObject getSingleData(JSONObject jsonObj) {
        // Null is passed as the fallback to both lookups, so the result is null when "data" is
        // absent or empty.
        JSONArray dataArr = JsonUtil.getJsonArray(jsonObj, "data", null);
        JSONObject data = null;
        if (dataArr != null && dataArr.length() != 0) {
            data = JsonUtil.getJsonObj(dataArr, 0, null);
        }
        return data;
    }

    /**
     * Needed before running the same instance again, since run, sendSucceed and sendError all
     * return early while the flag is set.
     */
    public void resetRequest() {
        // 被重用时，重置请求完成标志
        mFinishRequest = false;
    }

    void configAPI(NetCore netCore, NetAPIListener<Result> apiListener, Handler uiHandler, NetCoreClientInfo clientInfo) {
        mNetCore = netCore;
        mApiListener = apiListener;
        mUIHandler = uiHandler;
        mClientInfo = clientInfo;
    }

    public double getServerTime() {
        return mServerTime;
    }

    @Override
    public void run() {
        if (mFinishRequest) { // 过滤重复发送
            return;
        }

        // 通知调用者请求开始
        sendStart();

        // onStart has already been posted, so the listener sees onStart followed by onError.
        if (mNetCore == null) {
            mErrorInfo = new ErrorInfo(ErrorInfo.ErrorType.clientInterError,
                    "mNetCore should not be null!!!",
                    null, new NullPointerException("mNetCore should not be null!!!"));
            sendError();
            return;
        }

        String result = null;

        try {
            result = requestAPI();
        } catch (NetCoreException.NetCoreParaException paraException) {
            String paraMsg = paraException.getMessage();
            if (paraMsg == null || !paraMsg.contains("no node info")) {
                mErrorInfo = new ErrorInfo(ErrorInfo.ErrorType.clientInterError,
                        paraException.getMessage(),
                        null, paraException);
            } else {
                mErrorInfo = new ErrorInfo(ErrorInfo.ErrorType.connectError,
                        paraException.getMessage(),
                        null, paraException);
            }

            sendError();
            return;
        } catch (NetCoreException.NetCoreConnectException connectException) {
            mErrorInfo = new ErrorInfo(ErrorInfo.ErrorType.connectError,
                    connectException.getMessage(),
                    null, connectException);
            sendError();
            return;
        } catch (Throwable e) {
            mErrorInfo = new ErrorInfo(ErrorInfo.ErrorType.clientInterError, e.getMessage(),
                    null, e);
            sendError();
            return;
        }

        // A null body is reported as a connection problem rather than as a parse failure.
        if (result == null) {
            mErrorInfo = new ErrorInfo(ErrorInfo.ErrorType.connectError, "result is null", null, null);
            sendError();
            return;
        }

        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(result);
        } catch (Exception exception) {
            mErrorInfo = new ErrorInfo(ErrorInfo.ErrorType.parseResultError,
                    exception.getMessage(),
                    null, exception);
            sendError();
            return;
        }

        // error_code defaults to 0 and error_msg to an empty string. A RuntimeException carrying
        // the message is attached as the detail.
        if (checkAPIResultError(jsonObj)) {
            int code = JsonUtil.getInt(jsonObj, "error_code", 0);
            String msg = JsonUtil.getString(jsonObj, "error_msg", "");
            String method = JsonUtil.getString(jsonObj, "req_method", null);
            mErrorInfo = new ErrorInfo(ErrorInfo.ErrorType.apiError, code, msg, method,
                    new RuntimeException(msg));
            sendError();
            return;
        }

        try {
            // The server time is stored before parseResult runs, so it is kept even when parsing
            // throws.
            mServerTime = JsonUtil.getDouble(jsonObj, "system_time", 0d);
            mResult = parseResult(jsonObj);
            sendSucceed();
        } catch (Throwable throwable) {
            mErrorInfo = new ErrorInfo(ErrorInfo.ErrorType.parseResultError,
                    throwable.getMessage(),
                    null, throwable);
            sendError();
            return;
        }
    }

    /**
     * Blocks on the worker thread and returns the raw response text.
     */
    protected abstract String requestAPI() throws Throwable;

    /**
     * Receives only responses that passed checkAPIResultError. Its return value becomes mResult.
     */
    protected abstract Result parseResult(JSONObject result) throws Throwable;
}
