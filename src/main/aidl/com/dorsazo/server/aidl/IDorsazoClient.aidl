package com.dorsazo.server.aidl;

import android.os.Bundle;

interface IDorsazoClient {
    void onBasicInfoChange(String name, String value);
    void onTokenChange(String name, String old_value, String new_value);
    void onServerNodeChange(in Bundle nodesinfo);
    void onServerError(int logLevel);
}
