/*
 * Persists chat login credentials, chat server address and a screen key in one shared-preferences
 * file and reads them back. Each save method writes its keys in a single edit and commits
 * synchronously, and reads return null for a string that was never saved.
 */
package ahsy.earl.player.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class DataStorage {

    @SuppressWarnings("unused")
    private static final String TAG = "DataStorage";

    private SharedPreferences mData;

    public DataStorage(Context ctx) {
        // MODE_MULTI_PROCESS asks the platform to reload the file when another process has changed
        // it, so separate processes can see the same values.
        mData = ctx.getSharedPreferences("DataStorage",
                Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
    }

    public String readUserId() {
        return mData.getString("user_id", null);
    }

    public String readChatToken() {
        return mData.getString("chat_token", null);
    }

    public void saveIMLoginInfo(String userId, String chatToken) {
        mData.edit().putString("user_id", userId).putString("chat_token", chatToken).commit();
    }

    public String readIMDomain() {
        return mData.getString("im_domain", null);
    }

    public String readIMHost() {
        return mData.getString("im_host", null);
    }

    public int readIMPort() {
        // Falls back to 5222 when no port has been saved.
        return mData.getInt("im_port", 5222);
    }

    public void saveIMServerInfo(String domain, String host, int port) {
        mData.edit().putString("im_domain", domain).putInt("im_port", port)
                .putString("im_host", host).commit();
    }

    public void saveScreenkey(String screenKey) {
        mData.edit().putString("screen_key", screenKey).commit();
    }

    public String readScreenKey() {
        return mData.getString("screen_key", null);
    }

}
