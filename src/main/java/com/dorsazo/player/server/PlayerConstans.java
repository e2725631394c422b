/*
 * Shared IPC contract with the player service: the service component to bind, message codes for
 * each direction, Bundle keys, and a lookup that turns codes into names for logs. Both sides must
 * use the same values.
 */
package com.dorsazo.player.server;

public class PlayerConstans {
    public static final String PROXY_SERVICE_PKG = "com.dorsazo.player";
    /**
     * Resolves to "com.dorsazo.player.server.MessageProxyerService" in package
     * "com.dorsazo.player".
     */
    public static final String PROXY_SERVICE_NAME = PROXY_SERVICE_PKG + ".server.MessageProxyerService";
    
    /**
     * Codes to the player run from 0 to 8; codes to the client run from 50 to 56, with 55 unused,
     * so the two directions never share a value.
     */
    public static final int MSG_TO_PLAYER_REGIST = 0; // data not used.
    public static final int MSG_TO_PLAYER_UNREGIST = 1; // data not used.
    public static final int MSG_TO_PLAYER_ERROR = 2;
    public static final int MSG_TO_PLAYER_PLAY_END = 3;
    public static final int MSG_TO_PLAYER_CANCEL_PLAY_END = 4; // data not used.
    public static final int MSG_TO_PLAYER_READY_PREPARE_NEXT = 5;
    public static final int MSG_TO_PLAYER_CANCEL_READY_PREPARE_NEXT = 6; // data not used.
    public static final int MSG_TO_PLAYER_IM_MESSAGE = 7;
    public static final int MSG_TO_PLAYER_APP_CRASH = 8;

    public static final String EXTRA_SCREEN_KEY = "screen_key";
    public static final String EXTRA_SCREEN_ID = "screen_id";
    /**
     * The key text "rotate" differs from the constant's name; the sender must put the rotation
     * under this exact string.
     */
    public static final String EXTRA_ROTATION = "rotate";
    public static final String EXTRA_START_MESSAGE = "start_message";

    public static final String EXTRA_ERROR_MESSAGE = "error_message";
    public static final String EXTRA_DELAY = "delay";
    public static final String EXTRA_IM_TO = "im_to";
    public static final String EXTRA_IM_MESSAGE = "im_message";
    public static final String EXTRA_EXCEPTION = "exception";
    public static final String EXTRA_THREAD_DUMP = "thread_dump";
    public static final String EXTRA_PACKAGE_NAME = "package_name";

    public static final int MSG_TO_CLIENT_START = 51;
    public static final int MSG_TO_CLIENT_STOP = 52;
    public static final int MSG_TO_CLIENT_PAUSE = 53;
    public static final int MSG_TO_CLIENT_RESUME = 54;
    public static final int MSG_TO_CLIENT_IM_MESSAGE = 56;
    /**
     * Lower than START, but still inside the client range.
     */
    public static final int MSG_TO_CLIENT_IM_STATE_CHANGE = 50;
 
    public static final String EXTRA_IM_CONNECTED = "im_connected";
    public static final String EXTRA_IM_FROM = "im_from";

    /**
     * Each known code maps to its constant name; any other value, such as 55, gives
     * "UNKNOW_MSG:55".
     */
    public static String getMsgString(int what) {
        switch (what) {
        case MSG_TO_PLAYER_REGIST:
            return "MSG_TO_PLAYER_REGIST";

        case MSG_TO_PLAYER_UNREGIST:
            return "MSG_TO_PLAYER_UNREGIST";

        case MSG_TO_PLAYER_ERROR:
            return "MSG_TO_PLAYER_ERROR";

        case MSG_TO_PLAYER_PLAY_END:
            return "MSG_TO_PLAYER_PLAY_END";

        case MSG_TO_PLAYER_CANCEL_PLAY_END:
            return "MSG_TO_PLAYER_CANCEL_PLAY_END";

        case MSG_TO_PLAYER_READY_PREPARE_NEXT:
            return "MSG_TO_PLAYER_READY_PREPARE_NEXT";

        case MSG_TO_PLAYER_CANCEL_READY_PREPARE_NEXT:
            return "MSG_TO_PLAYER_CANCEL_READY_PREPARE_NEXT";

        case MSG_TO_PLAYER_IM_MESSAGE:
            return "MSG_TO_PLAYER_IM_MESSAGE";

        case MSG_TO_PLAYER_APP_CRASH:
            return "MSG_TO_PLAYER_APP_CRASH";

        case MSG_TO_CLIENT_START:
            return "MSG_TO_CLIENT_START";

        case MSG_TO_CLIENT_STOP:
            return "MSG_TO_CLIENT_STOP";

        case MSG_TO_CLIENT_PAUSE:
            return "MSG_TO_CLIENT_PAUSE";

        case MSG_TO_CLIENT_RESUME:
            return "MSG_TO_CLIENT_RESUME";

        case MSG_TO_CLIENT_IM_MESSAGE:
            return "MSG_TO_CLIENT_IM_MESSAGE";

        case MSG_TO_CLIENT_IM_STATE_CHANGE:
            return "MSG_TO_CLIENT_IM_STATE_CHANGE";
        }

        return "UNKNOW_MSG:" + what;
    }
}
