/*
 * Callback contract with connect and disconnect events plus change events. Most deliver their data
 * in a Bundle; one delivers a name-value pair, one carries no data and one delivers a code string.
 */
package com.dorsazo.server.client;

import android.os.Bundle;

public interface IScreenListener {

    void onConnect();

    void onDisconnect();


    void onShopInfoChange(Bundle bundle);


    void onConfigInfoChange(Bundle bundle);


    void onDisplayInfoChange(Bundle bundle);


    void onPincardInfoChange(Bundle bundle);


    void onStatusInfoChange(Bundle bundle);


    void onBaseScreenInfoChange(Bundle bundle);


    void onScreenKeyChange(String name, String value);


    void onScreenInfoChange();


    void onGetScreenVerifyCode(String code);

}
