/*
 * Callbacks a caller implements to hear about connection state, basic info, credential and server
 * node changes.
 */
package com.pritanor;

import android.os.Bundle;

public interface NetCoreConnectListener {
    void onBasicInfoChange(String namespace, String projectId);
    void onConnect();
    void onDisconnect();
    void onTokenChange(String authId, String authToken, String chatToken);
    void onServerNodeChange(Bundle serverNodes);
}
