/*
 * Keys, values and URL paths shared within the package for JSON fields, cached preferences,
 * credentials, proxy settings and server requests. Fields of an interface are implicitly public
 * static final, so each one is a compile-time constant.
 */
package com.pritanor;

interface NetCoreConstant {

    String DATA = "data";
    String ERROR_CODE = "error_code";
    String ERROR_MSG = "error_msg";
    String CLIENT_TIME_ZONE = "client_timezone";
    String CLIENT_VERSION = "client_version";
    String CLIENT_INFO = "client_info";
    String AUTH = "auth";
    String USER_ID = "user_id";
    String ENV_CN_NAME = "cn_name";
    String ENV_EN_NAME = "en_name";
    String DID = "did";
    String CONTENT_TYPE = "Content-Type";
    String BASE_URL = "base_url";
    String DEVICE_TYPE = "device_type";
    String CLIENT_TYPE = "client_type";
    String CLIENT_ID = "client_id";
    String CLIENT_KEY = "client_key";
    String CACHE_PREFERENCES = "netCoreCache";
    String API_KEY = "api_key";
    String OK = "ok";
    String ERROR = "error";
    String NULL_STRING = "";
    String AUTH_ID = "auth_id";
    String AUTH_TOKEN = "auth_token";
    String CHAT_TOKEN = "chat_token";
    String FORCE_ACT = "force_act";
    String ALL_READAY_REGISTER = "414";
    String TAG_NODES = "tag_nodes";
    String CS_NODES = "cs_nodes";
    String PROXY_STATUS = "proxy_status";
    String PROXY_HOST = "proxy_host";
    String PROXY_PORT = "proxy_port";
    String MAC_ADDRESS = "mac_addr";
    String RESTORE_LAST_URL = "/travel/api/restore_client/";
    String SIGNIN_LAST_URL = "/travel/api/signin_client/";
    String SIGNIN_USER_URL = "/travel/api/rebind_client/";
    String REGISTER_LAST_URL = "/travel/api/register_client/";
    String REGISTER_USER_URL = "/travel/api/signup_from_client/";

    String RESULT = "rst";
    String RESULT_EQUAL = "rst";
    String LOOKUP_LAST_URL = "/get_system_live_nodes";

    /**
     * Matches a whole single-line text that contains rst, in any letter case, directly followed by
     * a quote and a colon, e.g. {"RST":0}; dot does not match line breaks, so text spanning
     * several lines does not match.
     */
    String MACTH_RESULT = ".*[rR][Ss][Tt]\":.*";

    String ID = "id";
    String METHOD = "method";
    String PARAMS = "params";
}
