/*
 * Stand-in for the external device service of com.dorsazo.ultrasonic (action
 * android.intent.action.EXTERNALDEVICE): records the LED states it is asked for.
 */
package com.dorsazo.stubs;

import com.dorsazo.aidl_externaldevice.IExternalDeviceCallback;
import com.dorsazo.aidl_externaldevice.IExternalDeviceInterface;

import java.util.ArrayList;
import java.util.List;

public class LedServiceStub extends IExternalDeviceInterface.Stub {
    public final List<Integer> ledStates = new ArrayList<>();
    public IExternalDeviceCallback callback;

    @Override
    public void registerCallback(IExternalDeviceCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setLedState(int state) {
        ledStates.add(state);
    }
}
