package com.dorsazo.aidl_externaldevice;

interface IExternalDeviceCallback {
    void getExternalDeviceUltrasonic(int status, int id, float value);
}
