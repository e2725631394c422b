/*
 * Holds the JSON key names that the network module puts into and reads from request and response
 * bodies. Both sides share one spelling for fields such as the id, auth token, client info and
 * error code.
 */
package com.pritanor.http;

/**
 * 功能：网络模块使用的常量
 */


public class NetCoreConstant {

    //---------------------------json字符串的key 开始---------------------------
    public final static String ID = "id";
    /**
     * Each value is the literal key used on the wire. Changing a value changes the JSON that is
     * sent or expected, not just the Java name.
     */
    public final static String PARAMS = "params";
    public final static String AUTH_ID = "auth_id";
    public final static String AUTH = "auth";
    public final static String DATA = "data";
    public final static String ERROR = "error";
    public final static String METHOD = "method";
    public final static String ERROR_CODE = "error_code";
    public final static String CHAT_TOKEN = "chat_token";
    public final static String AUTH_TOKEN = "auth_token";
    public final static String DEVICE_TYPE = "device_type";
    public final static String CLIENT_TYPE = "client_type";
    public final static String CLIENT_INFO = "client_info";
    public final static String CLIENT_VERSION = "client_version";
    //---------------------------json字符串的key 结束---------------------------
}
