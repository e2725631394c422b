/*
 * A checked exception hierarchy for client errors, whose nested subclasses separate parameter,
 * server data, connection, server error code, authentication and parse failures so callers can
 * catch each kind. NetCoreConnectException records which kind of connection problem occurred
 * through its type constants, and NetCoreServerNormalException carries the numeric code the server
 * reported.
 */
package com.pritanor;

public class NetCoreException extends Exception {

    private static final long serialVersionUID = -852884956849039698L;

    public NetCoreException(String detailMessage) {
        super(detailMessage);
    }

    public NetCoreException(Throwable throwable) {
        super(throwable);
    }

	public static class DorsazoServerNotReadyException extends NetCoreException {

		public DorsazoServerNotReadyException(String detailMessage) {
			super(detailMessage);
		}

	}

    public static class NetCoreParaException extends NetCoreException {

        private static final long serialVersionUID = -4037030604808776419L;

        public NetCoreParaException(String detailMessage) {
            super(detailMessage);
        }

    }

    public static class NetCoreServerDataException extends NetCoreException {

        private static final long serialVersionUID = 8187113973184086582L;

        public NetCoreServerDataException(Throwable throwable) {
            super(throwable);
        }

    }

    public static class NetCoreConnectException extends NetCoreException {

        private static final long serialVersionUID = 7610325700003959248L;

        /**
         * -1 is only the field default; the constructor always assigns the type it is passed.
         */
        private int intExceptionType = -1;

        public static final int TYPE_CONNECTION = 0;
        public static final int TYPE_SERVER = 1;
        public static final int TYPE_NO_AVALIBLE_URL = 2;

        public NetCoreConnectException(Throwable throwable, int exceptionType,
                String message) {
            // NetCoreException offers no constructor taking both a message and a cause, so the
            // cause is attached with initCause, which works because super(message) leaves the
            // cause unset.
            super(message);
            super.initCause(throwable);
            intExceptionType = exceptionType;
        }

        public int getExceptionType() {
            return intExceptionType;
        }

        /**
         * Starts with a fixed Chinese label chosen by type (server error, phone network error, no
         * available node, or unknown for any other value), followed by the message and the cause
         * on separate lines.
         */
        @Override
        public String toString() {
            String strThrowable;
            if (TYPE_SERVER == intExceptionType) {
                strThrowable = "服务器端异常";
            } else if (TYPE_CONNECTION == intExceptionType) {
                strThrowable = "手机网络异常";
            } else if (TYPE_NO_AVALIBLE_URL == intExceptionType) {
                strThrowable = "没有可用的节点";
            } else {
                strThrowable = "未知错误";
            }

            return strThrowable + "\n" + " message: " + getMessage() + "\n"
                    + " cause:  " + getCause();
        }
    }

    public static class NetCoreServerNormalException extends NetCoreException {

        private static final long serialVersionUID = -2237031983320614425L;

        private int intErrorCode = 0;

        public NetCoreServerNormalException(int errorCode, String message) {
            super(message);
            intErrorCode = errorCode;
        }

        public int getErrorCode() {
            return intErrorCode;
        }

    }

    /**
     * Always reports error code 415 with the message AuthToken error, so callers can catch it
     * apart from other server errors and still read the code.
     */
    public static class NetCoreAuthException extends NetCoreServerNormalException {

        private static final long serialVersionUID = -7035432231932114779L;

        public NetCoreAuthException() {
            super(415, "AuthToken error");
        }

    }

    public static class NetCoreParseException extends NetCoreException {

        private static final long serialVersionUID = 6429989835915422049L;

        /**
         * Keeps the underlying parsing failure as the cause.
         */
        public NetCoreParseException(Throwable throwable) {
            super(throwable);
        }

    }
}
