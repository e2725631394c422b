package com.dorsazo.server.client;

import android.os.Bundle;

/**
 * onConnect and onDisconnect come from MEntry's binding callbacks. The other methods are forwarded
 * from the service's callback on binder threads, and only while a listener is set.
 */
public interface IConnectListener {
    
    /**
     * 连接成功
     */
    void onConnect();

    /**
     * 连接断开
     */
    void onDisconnect();

    /**
     * 基本信息改变
     * @param name 新的信息名称
     * @param value 新的信息值
     */
    void onBasicInfoChange(String name, String value);

    /**
     * 鉴权token改变
     */
    void onTokenChange(String name, String old_value, String new_value);

    /**
     * 后台可用IP地址更新
     * @param nodesinfo 包含多个kV键值对：模块名 + 可用IP列表
     */
    void onServerNodeChange(Bundle nodesinfo);

    /**
     * 后台错误
     * @param logLevel 错误码
     */
    void onServerError(int logLevel);
}
