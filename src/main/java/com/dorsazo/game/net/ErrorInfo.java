package com.dorsazo.game.net;

/**
 * Why a request failed: the kind of failure, the server's code and message for an api error, the
 * method the server names, and the cause.
 */
public class ErrorInfo {
    public enum ErrorType {
        clientInterError, connectError, parseResultError, apiError
    }

    public ErrorType errorType;
    public int errorCode;
    public String errorMsg;
    public String reqMethod;
    public Throwable errorDetail;

    public ErrorInfo(ErrorType errorType, String errorMsg, String reqMethod, Throwable errorDetail) {
        this.errorType = errorType;
        this.errorMsg = errorMsg;
        this.reqMethod = reqMethod;
        this.errorDetail = errorDetail;
    }

    public ErrorInfo(ErrorType errorType, int errorCode, String errorMsg, String reqMethod, Throwable errorDetail) {
        this(errorType, errorMsg, reqMethod, errorDetail);
        this.errorCode = errorCode;
    }

    public String toFormatedString() {
        return "ErrorInfo{type:" + errorType + ", code:" + errorCode + ", msg:" + errorMsg
                + ", method:" + reqMethod + "}";
    }
}
