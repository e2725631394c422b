package com.dorsazo.server.aidl;

import android.os.Bundle;

interface IScreenClient {
    void onScreenKeyChange(String key, String jsonStr);
    void onBaseScreenInfoChange(in Bundle baseBundle);
    void onDisplayInfoChange(in Bundle displayBundle);
    void onConfigInfoChange(in Bundle configBundle);
    void onShopInfoChange(in Bundle shopBundle);
    void onPincardInfoChange(in Bundle pincardBundle);
    void onScreenStatuschange(in Bundle screenStatus);
    void onGetScreenVerifyCode(String code);
    void onScreenInfoChange(String screenJson);
}
