/*
 * Follows connectivity broadcasts and reports to registered listeners only when the active
 * network's presence, type name or extra-info name differs from the last state seen. get() creates
 * the single receiver and registers it for CONNECTIVITY_ACTION with the app context, so onReceive
 * runs only after get() has been called once. The last state lives in static fields that onReceive
 * updates before notifying listeners, and hasActiveNetwork() reads them.
 */
package ashy.earl.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ashy.earl.common.app.App;

/**
 * Follows CONNECTIVITY_ACTION once get() has registered it, and tells its listeners of each change.
 */
public class NetworkChangeHelper extends BroadcastReceiver {
    static final String TAG = "NetworkChangeHelper";
    private static NetworkChangeHelper sSelf;
    private final ModifyList<NetworkListener> mListeners = new ModifyList<>();

    private static String sLastNetworkType;
    /**
     * Starts as true, so hasActiveNetwork() reports true before any broadcast arrives, and a first
     * broadcast with no network differs on this flag and is reported.
     */
    private static boolean sLastHasActiveNetwork = true;
    private static String sLastNetworkName;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        // The name starts as the last one seen, so a disconnect keeps the old name. For example,
        // "X" connected, then no network, gives (false, null, "X") to listeners.
        String networkName = sLastNetworkName;
        boolean hasActiveNetwork = info != null;
        if (hasActiveNetwork) {
            networkName = info.getExtraInfo();
        }

        String networkType = null;
        if (hasActiveNetwork) {
            networkType = info.getTypeName();
        }

        // Broadcasts that repeat the stored state stop here and reach no listener.
        if (sLastHasActiveNetwork == hasActiveNetwork && equal(networkType, sLastNetworkType)
                && equal(networkName, sLastNetworkName)) {
            return;
        }

        sLastHasActiveNetwork = hasActiveNetwork;
        sLastNetworkType = networkType;
        sLastNetworkName = networkName;
        for (NetworkListener l : mListeners) {
            l.onNetworkChanged(hasActiveNetwork, networkType, networkName);
        }
    }

    /** Call on the main thread, after App.appOnCreate. */
    public static NetworkChangeHelper get() {
        // Lazy creation without a lock. The receiver is registered only on this first call, so
        // every later call returns the same registered instance.
        if (sSelf == null) {
            sSelf = new NetworkChangeHelper();
            App.getAppContext().registerReceiver(sSelf,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        return sSelf;
    }

    public void addNetworkListener(NetworkListener l) {
        mListeners.add(l);
    }

    /**
     * Returns the flag cached by the last reported broadcast and does not query
     * ConnectivityManager.
     */
    public boolean hasActiveNetwork() {
        return sLastHasActiveNetwork;
    }

    public interface NetworkListener {
        void onNetworkChanged(boolean hasActiveNetwork, String type, String name);
    }

    /**
     * Null-aware equality: two nulls are equal, and null against a non-null value is unequal.
     */
    static boolean equal(Object a, Object b) {
        if (a == b) {
            return true;
        }
        return a != null ? a.equals(b) : false;
    }
}
