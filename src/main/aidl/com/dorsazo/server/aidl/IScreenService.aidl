package com.dorsazo.server.aidl;

import com.dorsazo.server.aidl.IScreenClient;

interface IScreenService {
    void registerClient(IScreenClient client);
    String getScreenInfo();
    String getBindStatus();
}
