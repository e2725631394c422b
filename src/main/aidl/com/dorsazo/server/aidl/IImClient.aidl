package com.dorsazo.server.aidl;

interface IImClient {
    void onImStatusChange(String imId, String status);
    void onReceiveMessage(String messageType, String message);
}
