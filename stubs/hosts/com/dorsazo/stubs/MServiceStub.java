/*
 * Stand-in for the Dorsazo server app's com.dorsazo.server.MService (another program on the device).
 * It hands a registered client the device id, api key, tokens and the cloud server nodes; the one
 * node base URL is a setting pointing at this machine (a loopback server that a test or the
 * launcher starts). retryGetToken issues a new auth token and pushes it.
 */
package com.dorsazo.stubs;

import android.os.Bundle;
import android.os.RemoteException;

import com.dorsazo.server.aidl.IDorsazoClient;
import com.dorsazo.server.aidl.IDorsazoService;

import org.json.JSONArray;
import org.json.JSONObject;

public class MServiceStub extends IDorsazoService.Stub {
    public String did = "did-1";
    public String apiKey = "key-1";
    public String chatToken = "chat-1";
    public String userId = "user-1";
    public int tokenVersion = 1;
    public int retryCount;
    private final JSONObject nodeTags = new JSONObject();
    private IDorsazoClient client;

    /** baseUrls: the nodes of each tag, in order, e.g. ("API", "http://127.0.0.1:port/"). */
    public MServiceStub(String tag, String... baseUrls) {
        try {
            JSONArray nodes = new JSONArray();
            for (int i = 0; i < baseUrls.length; i++) {
                nodes.put(new JSONObject().put("node_id", String.valueOf(i + 1)).put("base_url", baseUrls[i]));
            }
            nodeTags.put(tag, nodes);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String authToken() {
        return "auth-" + tokenVersion;
    }

    @Override
    public void registerTestCall(IDorsazoClient client) throws RemoteException {
        this.client = client;
        client.onBasicInfoChange(did, apiKey);
        // the nodes before the token: a request that waits for the token finds its node saved
        Bundle nodes = new Bundle();
        nodes.putString("env_en_name", "local");
        nodes.putString("env_cn_name", "local");
        nodes.putString("node_tags", nodeTags.toString());
        client.onServerNodeChange(nodes);
        client.onTokenChange(authToken(), chatToken, userId);
    }

    @Override public String getEnvNameCn() { return "local"; }
    @Override public String getEnvNameEn() { return "local"; }
    @Override public String getDid() { return did; }
    @Override public String getApiKey() { return apiKey; }
    @Override public String getAuthToken() { return authToken(); }
    @Override public String getChatToken() { return chatToken; }
    @Override public String getUserId() { return userId; }

    @Override
    public void retryGetToken() throws RemoteException {
        retryCount++;
        tokenVersion++;
        if (client != null) {
            client.onTokenChange(authToken(), chatToken, userId);
        }
    }

    @Override public boolean isNtpSyncSucess() { return true; }
    @Override public long getTime() { return System.currentTimeMillis(); }
    @Override public String getBaseurls(String tag) { return nodeTags.optString(tag); }
    @Override public String getCsNodes() { return ""; }
    @Override public int getErrorCode() { return 0; }
}
