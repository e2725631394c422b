package com.dorsazo.server.aidl;

import com.dorsazo.server.aidl.IDorsazoClient;

interface IDorsazoService {
    void registerTestCall(IDorsazoClient client);
    String getEnvNameCn();
    String getEnvNameEn();
    String getDid();
    String getApiKey();
    String getAuthToken();
    String getChatToken();
    String getUserId();
    void retryGetToken();
    boolean isNtpSyncSucess();
    long getTime();
    String getBaseurls(String tag);
    String getCsNodes();
    int getErrorCode();
}
