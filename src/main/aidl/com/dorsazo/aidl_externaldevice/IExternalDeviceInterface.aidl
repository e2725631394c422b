package com.dorsazo.aidl_externaldevice;

import com.dorsazo.aidl_externaldevice.IExternalDeviceCallback;

interface IExternalDeviceInterface {
    void registerCallback(IExternalDeviceCallback callback);
    void setLedState(int state);
}
