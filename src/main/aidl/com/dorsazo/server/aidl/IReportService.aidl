package com.dorsazo.server.aidl;

import com.dorsazo.server.aidl.IReportClient;

interface IReportService {
    void registerClient(IReportClient client);
    void reportMStatus(String type, String value, int level);
}
