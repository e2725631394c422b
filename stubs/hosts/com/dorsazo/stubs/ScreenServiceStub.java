/*
 * Stand-in for the Dorsazo server app's com.dorsazo.screen.ScreenService (another program on the
 * device). A registered client gets the screen key, the base screen info, the display info and
 * the config, shop, status and pin card info of the screen.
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
        Bundle config = new Bundle();
        config.putBoolean("auto_start", true);
        config.putInt("max_volume", 80);
        config.putString("power_on_tm", "08:00");
        client.onConfigInfoChange(config);
        Bundle shop = new Bundle();
        shop.putLong("shopId", 3);
        shop.putString("shopName", "shop 3");
        client.onShopInfoChange(shop);
        Bundle status = new Bundle();
        status.putString("bindState", "bind");
        status.putString("playState", "start");
        client.onScreenStatuschange(status);
        Bundle pincard = new Bundle();
        pincard.putString("pin_no", "pin-" + screenId);
        pincard.putInt("pin_type", 2);
        client.onPincardInfoChange(pincard);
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
