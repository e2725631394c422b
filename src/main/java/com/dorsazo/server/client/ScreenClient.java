/*
 * Keeps one process-wide connection to a remote screen service over AIDL and relays that service's
 * change notifications to a single IScreenListener. getInstance builds the singleton, and its
 * constructor calls startService to bind. The system then calls mConnection, which stores the
 * service proxy, marks the state CONNECTED, tells the listener and registers the callback stub so
 * the service can push changes back. Connection state and the listener are read and written under
 * status_lock, and release unbinds and clears the singleton so the next getInstance binds afresh.
 */
package com.dorsazo.server.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.dorsazo.server.aidl.IScreenClient;
import com.dorsazo.server.aidl.IScreenService;

public class ScreenClient {
    private static final String TAG = "ScreenClient";

    /**
     * Proxy for the bound service; it is null until onServiceConnected runs and again after
     * onServiceDisconnected, which is why each caller checks it first.
     */
    private IScreenService screenService;
    /**
     * Volatile so that the unlocked fast-path read in getInstance sees a fully built instance
     * published by another thread.
     */
    private static volatile ScreenClient SELF;
    private Context mContext;
    private IScreenListener iScreenListener;
    /**
     * Holds one of IDLE, CONNECTING, CONNECTED or CONNECT_ERROR; startService reads it to decide
     * whether a new bind is needed.
     */
    private int connectServerStatus = IDLE;
    /**
     * Zero-length array used only as a monitor guarding the status, the listener and the locked
     * reads of screenService.
     */
    byte[] status_lock = new byte[0];

    public final static int IDLE = 0;
    public final static int CONNECTING = 1;
    public final static int CONNECTED = 2;
    public final static int CONNECT_ERROR = 3;


    /**
     * Receives bind results from the system; both connect and disconnect are reported to the
     * listener, and disconnect leaves the state at CONNECT_ERROR so a later startService call will
     * try to bind again.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d(TAG, "[ScreenClient][onServiceConnected]");
            screenService = IScreenService.Stub.asInterface(iBinder);
            IScreenService service;
            synchronized (status_lock) {
                service = screenService;
            }
            if (service != null) {
                // The state becomes CONNECTED before the listener hears onConnect, so a listener
                // that calls getConnectStatus from onConnect sees CONNECTED.
                setConnectStatus(CONNECTED);
                IScreenListener iScreenListener = getiScreenListener();
                Log.d(TAG, "[ScreenClient][onServiceConnected] screenListener: " + iScreenListener);
                if (iScreenListener != null) {
                    iScreenListener.onConnect();
                }

                // Registering the callback lets the service push changes; it runs after onConnect,
                // and a RemoteException here is only printed, which leaves the state CONNECTED
                // with no callbacks registered.
                try {
                    service.registerClient(callback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG, "[ScreenClient][onServiceDisconnected]");
            setConnectStatus(CONNECT_ERROR);
            IScreenListener iScreenListener = getiScreenListener();
            Log.d(TAG, "[ScreenClient][onServiceDisconnected] screenListener: " + iScreenListener);
            if (iScreenListener != null) {
                iScreenListener.onDisconnect();
            }

            screenService = null;
        }
    };

    /**
     * Binder stub handed to registerClient; each method reads the current listener under the lock
     * and forwards the call, and drops it when no listener is set. Calls from the remote service
     * arrive on binder threads, not the main thread.
     */
    private IScreenClient.Stub callback = new IScreenClient.Stub() {
        @Override
        public void onScreenKeyChange(String key, String jsonStr) throws RemoteException {
            IScreenListener iScreenListener = getiScreenListener();
            Log.d(TAG, "[ScreenClient][onScreenKeyChange] screenListener: " + iScreenListener);
            if (iScreenListener != null) {
                iScreenListener.onScreenKeyChange(key, jsonStr);
            }
        }

        @Override
        public void onBaseScreenInfoChange(Bundle baseBundle) throws RemoteException {
            IScreenListener iScreenListener = getiScreenListener();
            Log.d(TAG, "[ScreenClient][onBaseScreenInfoChange] screenListener: " + iScreenListener);
            if (iScreenListener != null) {
                iScreenListener.onBaseScreenInfoChange(baseBundle);
            }
        }

        @Override
        public void onDisplayInfoChange(Bundle displayBundle) throws RemoteException {
            IScreenListener iScreenListener = getiScreenListener();
            if (iScreenListener != null) {
                iScreenListener.onDisplayInfoChange(displayBundle);
            }

        }

        @Override
        public void onConfigInfoChange(Bundle configBundle) throws RemoteException {
            IScreenListener iScreenListener = getiScreenListener();
            if (iScreenListener != null) {
                iScreenListener.onConfigInfoChange(configBundle);
            }

        }

        @Override
        public void onShopInfoChange(Bundle shopBundle) throws RemoteException {
            IScreenListener iScreenListener = getiScreenListener();
            if (iScreenListener != null) {
                iScreenListener.onShopInfoChange(shopBundle);
            }

        }

        @Override
        public void onPincardInfoChange(Bundle pincardBundle) throws RemoteException {
            IScreenListener iScreenListener = getiScreenListener();
            if (iScreenListener != null) {
                iScreenListener.onPincardInfoChange(pincardBundle);
            }
        }

        @Override
        public void onScreenStatuschange(Bundle screenStatus) throws RemoteException {
            IScreenListener iScreenListener = getiScreenListener();
            Log.d(TAG, "[ScreenClient][onScreenStatuschange] screenListener: " + iScreenListener);
            if (iScreenListener != null) {
                iScreenListener.onStatusInfoChange(screenStatus);
            }
        }

        @Override
        public void onGetScreenVerifyCode(String code) throws RemoteException {
            IScreenListener iScreenListener = getiScreenListener();
            Log.d(TAG, "[ScreenClient][onScreenStatuschange] screenListener: " + iScreenListener);
            if (iScreenListener != null) {
                iScreenListener.onGetScreenVerifyCode(code);
            }
        }

        @Override
        public void onScreenInfoChange(String screenJson) throws RemoteException {
            IScreenListener iScreenListener = getiScreenListener();
            Log.d(TAG, "[ScreenClient][onScreenInfoChange] screenListener: " + iScreenListener);
            if (iScreenListener != null) {
                iScreenListener.onScreenInfoChange();
            }
        }
    };

    /**
     * Keeps the application context, so the singleton does not hold on to the Activity or Service
     * the caller passed, and starts binding at once.
     */
    private ScreenClient(Context context) {
        Log.d(TAG, "[ScreenClient][<init>]");
        mContext = context.getApplicationContext();
        this.startService();
    }

    /**
     * Double-checked locking: the common path reads SELF once without locking, and the second null
     * check inside the class lock stops two racing threads from each creating a client.
     */
    public static ScreenClient getInstance(Context context) {
        if (context == null) {
            throw new NullPointerException("context is null");
        }

        ScreenClient client = SELF;
        if (client != null) {
            return client;
        }

        synchronized (ScreenClient.class) {
            if (SELF == null) {
                SELF = new ScreenClient(context);
            }
            return SELF;
        }

    }

    /**
     * Returns an empty string instead of throwing when no service is bound, unlike
     * getScreenBindStatus; a RemoteException from the call itself still propagates.
     */
    public String getScreenInfoStr() throws RemoteException {
        IScreenService svc = screenService;
        if (svc == null) {
            return "";
        }
        return svc.getScreenInfo();
    }

    /**
     * Throws RemoteException when unbound, so callers handle not-connected and a failed call in
     * one catch.
     */
    public String getScreenBindStatus() throws RemoteException {
        IScreenService svc = getScreenService();
        if (svc == null) {
            throw new RemoteException("can't connect screen service");
        }
        return svc.getBindStatus();
    }

    public void setiScreenListener(IScreenListener iScreenListener) {
        synchronized (status_lock) {
            Log.d(TAG, "[ScreenClient][setiScreenListener]  listener: " + iScreenListener);
            this.iScreenListener = iScreenListener;
        }
    }

    private IScreenListener getiScreenListener() {
        synchronized (status_lock) {
            return iScreenListener;
        }
    }

    private void setConnectStatus(int status) {
        synchronized (status_lock) {

            connectServerStatus = status;
        }
    }

    public int getConnectStatus() {
        synchronized (status_lock) {
            return connectServerStatus;
        }
    }

    /**
     * Calling again while CONNECTING or CONNECTED does nothing; from IDLE or CONNECT_ERROR it
     * tries a new bind, for example after the service disconnected.
     */
    public void startService() {
        Log.d(TAG, "[ScreenClient] [startService]  connect status: " + getConnectStatus());
        int connStatus;
        connStatus = getConnectStatus();
        if (connStatus == CONNECTING || CONNECTED == connStatus) {
            Log.d(TAG, "[ScreenClient] [startService]  connecting or connected. ignor...");
            return;
        }


        // Marked CONNECTING before bindService so that calls made while the bind is pending return
        // early at the check above.
        setConnectStatus(CONNECTING);
        Intent service = new Intent();
        service.setClassName("com.dorsazo.server", "com.dorsazo.screen.ScreenService");

        service.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boolean success = false;
        try {
            if (mContext != null) {
                // BIND_AUTO_CREATE starts the service if it is not already running; a false return
                // means no binding was made.
                success = mContext.bindService(service, mConnection, Context.BIND_AUTO_CREATE);
            } else {
                success = false;
            }

        } catch (Exception c) {
            setConnectStatus(CONNECT_ERROR);
        }

        // Covers a false return, a null context and a thrown exception, since success stays false
        // in each, so a failed attempt ends in CONNECT_ERROR and can be retried.
        if (!success) {
            setConnectStatus(CONNECT_ERROR);
        }
    }

    /**
     * Unbinds from any state other than IDLE, and always leaves the status at IDLE.
     */
    protected void stopService() {
        int connStatus = getConnectStatus();
        if (connStatus != IDLE) {
            Context context = mContext;
            if (context != null) {
                try {
                    // After a failed bind the status is CONNECT_ERROR yet nothing is bound, and
                    // unbindService then throws; the exception is logged and the status is still
                    // reset to IDLE.
                    context.unbindService(mConnection);
                } catch (Exception c) {
                    Log.d(TAG, "[ScreenClient][stopService] Exception " + c.getMessage());
                }
            }

        }
        setConnectStatus(IDLE);
    }

    /**
     * Order matters: stopService needs mContext to unbind, so the context is cleared only
     * afterwards; clearing SELF makes the next getInstance create and bind a new client.
     */
    public void release() {
        this.stopService();
        this.setiScreenListener(null);
        mContext = null;
        SELF = null;
    }

    private IScreenService getScreenService() {
        synchronized (status_lock) {
            return screenService;
        }
    }
}
