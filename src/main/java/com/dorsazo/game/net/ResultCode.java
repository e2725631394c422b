package com.dorsazo.game.net;

/**
 * Interface fields are implicitly public static final.
 */
public interface ResultCode {
    // 请求结果 - 网络错误 code
    int RST_ERROR_NETWORK = -1;

    // 请求结果 - 正常完成 code
    int RST_OK = 0;

    // 请求结果 - 用户授权信息无效 code
    int RST_ERROR_AUTH_TOKEN = 415;

    // 请求结果 - 用户已在其他设备登录 code
    int RST_ERROR_LOGIN_OTHER_DEVICE = 417;

    // 请求结果 - 密码错误 code
    int RST_ERROR_PSWD = 419;

    // 请求结果 - 邮箱格式错误 code
    int RST_ERROR_EMAIL_FORMAT = 420;

    // 请求结果 - 密码格式错误 code
    int RST_ERROR_PSWD_STRING = 421;

    // 请求结果 - 邮箱已存在 code
    int RST_ERROR_EMAIL_EXISTS = 422;

    // 请求结果 - 手机已存在 code
    int RST_ERROR_PHONE_EXISTS = 429;

    int RST_ERROR_EDIT_INDUSTRY = 4703;

    // 用户名已存在
    int RST_ERROR_USER_NAME_EXISTS = 522;

    // 手机号已存在
    int RST_ERROR_USER_PHONE_EXISTS = 521;
}
