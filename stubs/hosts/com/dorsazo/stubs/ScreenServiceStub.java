/*
 * Stand-in for the Dorsazo server app's com.dorsazo.screen.ScreenService (another program on the
 * device). A registered client gets the screen key, the base screen info and the display info.
 */
package com.dorsazo.stubs;

import android.os.Bundle;
import android.os.RemoteException;

import com.dorsazo.server.aidl.IScreenClient;
import com.dorsazo.server.aidl.IScreenService;

public class ScreenServiceStub extends IScreenService.Stub {
    public long screenId = 7;
    public int width = 1920;
    public int height = 1080;

    @Override
    public void registerClient(IScreenClient client) throws RemoteException {
        client.onScreenKeyChange("key-" + screenId, String.valueOf(screenId));
        Bundle base = new Bundle();
        base.putLong("screen_id", screenId);
        base.putString("screen_key", "key-" + screenId);
        base.putString("screen_name", "screen " + screenId);
        client.onBaseScreenInfoChange(base);
        Bundle display = new Bundle();
        display.putInt("width", width);
        display.putInt("height", height);
        client.onDisplayInfoChange(display);
    }

    @Override
    public String getScreenInfo() {
        return "{\"screen_id\":" + screenId + "}";
    }

    @Override
    public String getBindStatus() {
        return "bound";
    }
}
