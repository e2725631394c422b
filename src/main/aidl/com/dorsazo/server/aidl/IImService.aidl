package com.dorsazo.server.aidl;

import com.dorsazo.server.aidl.IImClient;

interface IImService {
    void registerClient(IImClient client);
    void sendMessage(String messageType, String message);
    String getImStatus();
}
