package com.pritanor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChangeReceiver extends BroadcastReceiver {
    static final String TAG = "NetworkChangeReceiver";

    private static String sLastNetworkType;
    private static boolean sLastHasActiveNetwork = true;
    private static String sLastNetworkName;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        // With no active network the previous name is kept, so only the active flag and the type
        // decide the change.
        String networkName = sLastNetworkName;
        boolean hasActiveNetwork = info != null;
        if (hasActiveNetwork) {
            networkName = info.getExtraInfo();
        }

        String networkType = null;
        if (hasActiveNetwork) {
            networkType = info.getTypeName();
        }

        // A broadcast that repeats the last seen active flag, type name and extra info is ignored.
        // The state is static, so it is shared across receiver instances.
        if (sLastHasActiveNetwork == hasActiveNetwork && equal(networkType, sLastNetworkType)
                && equal(networkName, sLastNetworkName)) {
            return;
        }

        sLastHasActiveNetwork = hasActiveNetwork;
        sLastNetworkType = networkType;
        sLastNetworkName = networkName;

    }

    /**
     * Null-safe equality: two nulls are equal.
     */
    static boolean equal(Object a, Object b) {
        if (a == b) {
            return true;
        }
        return a != null ? a.equals(b) : false;
    }
}
