/*
 * Callbacks that ImClient invokes: connect and disconnect from its service binding, plus pushed IM
 * status changes and incoming messages.
 */
package com.dorsazo.server.client;

public interface ImListener {
    
    void onConnect();

    void onDisconnect();
    
    /**
     * IM服务器状态发生变化
     *
     * @param imId
     * @param status
     */
    void onImStatusChange(String imId, String status);

    /**
     * 收到im消息
     */
    void onReceiveMessage(String messageType, String messagecontent);
}
