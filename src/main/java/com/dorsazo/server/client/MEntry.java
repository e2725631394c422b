/*
 * Gives access to the main service of the server package through one shared instance. The caller
 * must call startService to bind. Each query then forwards to the bound proxy only while the
 * status is CONNECTED, and otherwise throws RemoteException. The ServiceConnection sets CONNECTED
 * or CONNECT_ERROR, tells the IConnectListener, and registers a stub through which the service
 * pushes info, token, node and error changes to that same listener. The status is guarded by
 * status_lock, under which the queries also take their proxy snapshot.
 */
package com.dorsazo.server.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.dorsazo.server.aidl.IDorsazoClient;
import com.dorsazo.server.aidl.IDorsazoService;

/**
 * 客户如果要使用主服务中的基础api能力，必须先获得MService的服务能力 MService需要动态获取，提供Listener供用户注册，
 * 当MService上线或者下线时MEntry会通过Listener通知用户
 */

public class MEntry {

    private static final String TAG = "MEntry";
    private Context mContext;
    private static MEntry SELF;
    private IDorsazoService mService;
    private IConnectListener connectListener;
    /**
     * Connection states. startService moves IDLE or CONNECT_ERROR to CONNECTING, then a failed
     * bind or a service disconnect gives CONNECT_ERROR, a successful connect gives CONNECTED, and
     * stopService gives IDLE.
     */
    public static final int IDLE = 0; // 直到开启该服务都未绑定成功
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 2;
    public static final int CONNECT_ERROR = 3;
    public int getConnectStatus() {
        synchronized (status_lock) {
            return this.connectServerStatus;
        }
    }

    private int connectServerStatus = IDLE;
    /**
     * Lock object for the status and the proxy snapshot; only its identity matters.
     */
    byte[] status_lock = new byte[]{};

    /**
     * Setting CONNECTED or CONNECTING here makes startService skip binding, and every query checks
     * this value before calling the proxy.
     */
    public void setConnectStatus(int status) {
        synchronized (status_lock) {
            this.connectServerStatus = status;
        }
    }

    /**
     * Every call synchronizes on the class. The first call builds the instance from the context's
     * application context, and later calls ignore their argument. Creating the instance does not
     * bind; startService must be called.
     */
    public static MEntry getInstance(Context context) {
        if (context == null) {
            throw new NullPointerException();
        }
        synchronized (MEntry.class) {
            if (SELF == null) {
                SELF = new MEntry(context);
            }
            return SELF;
        }
    }

    private MEntry(Context context) {
        Log.d(TAG, "[MEntry]<init>");
        this.mContext = context.getApplicationContext();
    }

    public void startService() {
        Log.d(TAG, "[MEntry][startService]");
        // Only IDLE or CONNECT_ERROR lead to a bind attempt; the other two states log and return.
        int connect = getConnectStatus();
        if (connect == CONNECTED || connect == CONNECTING) {
            Log.d(TAG, "[MEntry][startService] is connecting or connected, ingor...");
            return;
        }
        setConnectStatus(CONNECTING);
        Intent intent = new Intent();
        intent.setClassName("com.dorsazo.server", "com.dorsazo.server.MService");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // get stays false when mContext is null or bindService throws, so those cases end in
        // CONNECT_ERROR just like a false return from bindService.
        boolean get = false;
        try {
            if (this.mContext != null) {
                get = this.mContext.bindService(intent, this.mConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            setConnectStatus(CONNECT_ERROR);
        }
        if (!get) {
            setConnectStatus(CONNECT_ERROR);
        }
    }

    /**
     * 服务关闭
     */
    public void stopService() {
        Log.d(TAG, "[MEntry][stopService] ");
        // Unbinds unless IDLE, then resets the status to IDLE. Unbinding
        // raises no onServiceDisconnected, so the listener is not told.
        if (getConnectStatus() != IDLE) {
            // A null mContext skips unbinding but still resets to IDLE. An exception from
            // unbindService is logged and swallowed, so stopService itself never throws.
            if (mContext != null) {
                try {
                    mContext.unbindService(mConnection);
                } catch (Exception e) {
                    Log.d(TAG, "[MEntry][stopService] Exception : " + e.getMessage());
                }
            }
        }
        setConnectStatus(IDLE);
    }

    @SuppressWarnings("unused")
    private void release() {
        Log.d(TAG, "[MEntry][release]");
        stopService();
        setConnectStatus(IDLE);
        setIConnectListener(null);
        mContext = null;
        if (SELF != null) {
            SELF = null;
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The proxy is stored without the lock and read back under it. A null proxy leaves the
            // status at CONNECTING with no listener call, so startService will not retry until
            // stopService resets it.
            mService = IDorsazoService.Stub.asInterface(iBinder);
            IDorsazoService service;
            synchronized (status_lock) {
                service = mService;
            }
            if (service != null) {
                setConnectStatus(CONNECTED);
                // The listener is read without the lock and gets onConnect before
                // registerTestCall. A RemoteException from registration is only logged, and the
                // status stays CONNECTED.
                IConnectListener listener = connectListener;
                if (listener != null) {
                    listener.onConnect();
                }
                try {
                    service.registerTestCall(callback);
                } catch (RemoteException e) {
                    Log.e(TAG, "[MEntry][onServiceConnected] RemoteException : " + e.getMessage());
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.e(TAG, "[MEntry][onServiceConnected] ");
            // CONNECT_ERROR lets a later startService rebind. The listener hears onDisconnect
            // before the proxy is cleared, so a getter called from that callback still finds
            // mService but throws, because the status is no longer CONNECTED.
            setConnectStatus(CONNECT_ERROR);
            IConnectListener listener = connectListener;
            if (listener != null) {
                listener.onDisconnect();
            }
            synchronized (status_lock) {
                mService = null;
            }
            Log.e(TAG, "[MEntry][onServiceDisconnected]");
        }

    };

    /**
     * Binder stub the service calls to push changes. Each method forwards its arguments unchanged
     * to the current listener, does nothing when none is set, and runs on the binder thread that
     * delivered the call.
     */
    private IDorsazoClient.Stub callback = new IDorsazoClient.Stub() {

        @Override
        public void onBasicInfoChange(String name, String value) throws RemoteException {
            IConnectListener listener = connectListener;
            if (listener != null) {
                listener.onBasicInfoChange(name, value);
            }
        }

        @Override
        public void onTokenChange(String name, String old_value, String new_value)
                throws RemoteException {
            IConnectListener listener = connectListener;
            if (listener != null) {
                listener.onTokenChange(name, old_value, new_value);
            }
        }

        @Override
        public void onServerNodeChange(Bundle nodesinfo) throws RemoteException {
            IConnectListener listener = connectListener;
            if (listener != null) {
                listener.onServerNodeChange(nodesinfo);
            }
        }

        @Override
        public void onServerError(int logLevel) throws RemoteException {
            IConnectListener listener = connectListener;
            if (listener != null) {
                listener.onServerError(logLevel);
            }            
        }

    };

    /**
     * Each query from here on follows one pattern: take a snapshot of mService under the lock,
     * call it only if it is non-null and the status is CONNECTED, and otherwise throw
     * RemoteException. A RemoteException raised by the remote call itself also reaches the caller.
     */
    public String getEnvNameCn() throws RemoteException {
        IDorsazoService service;
        synchronized (status_lock) {
            service = mService;
        }
        if (service != null && getConnectStatus() == CONNECTED) {
            return service.getEnvNameCn();
        } else {
            throw new RemoteException("can't connect DorsazoServer:MService");
        }
    }

    public String getEnvNameEn() throws RemoteException {
        IDorsazoService service;
        synchronized (status_lock) {
            service = mService;
        }
        if (service != null && getConnectStatus() == CONNECTED) {
            return service.getEnvNameEn();
        } else {
            throw new RemoteException("can't connect DorsazoServer:MService");
        }
    }

    public String getDid() throws RemoteException {
        IDorsazoService service;
        synchronized (status_lock) {
            service = mService;
        }
        if (service != null && getConnectStatus() == CONNECTED) {
            return service.getDid();
        } else {
            throw new RemoteException("can't connect DorsazoServer:MService");
        }
    }

    public String getApiKey() throws RemoteException {
        IDorsazoService service;
        synchronized (status_lock) {
            service = mService;
        }
        if (service != null && getConnectStatus() == CONNECTED) {
            return service.getApiKey();
        } else {
            throw new RemoteException("can't connect DorsazoServer:MService");
        }
    }

    public String getAuthToken() throws RemoteException {
        IDorsazoService service;
        synchronized (status_lock) {
            service = mService;
        }
        if (service != null && getConnectStatus() == CONNECTED) {
            return service.getAuthToken();
        } else {
            throw new RemoteException("can't connect DorsazoServer:MService");
        }
    }

    public String getChatToken() throws RemoteException {
        IDorsazoService service;
        synchronized (status_lock) {
            service = mService;
        }
        if (service != null && getConnectStatus() == CONNECTED) {
            return service.getChatToken();
        } else {
            throw new RemoteException("can't connect DorsazoServer:MService");
        }
    }

    public String getUserId() throws RemoteException {
        IDorsazoService service;
        synchronized (status_lock) {
            service = mService;
        }
        if (service != null && getConnectStatus() == CONNECTED) {
            return service.getUserId();
        } else {
            throw new RemoteException("can't connect DorsazoServer:MService");
        }
    }

    public void retryGetToken() throws RemoteException {
        IDorsazoService service;
        synchronized (status_lock) {
            service = mService;
        }
        if (service != null && getConnectStatus() == CONNECTED) {
            service.retryGetToken();
        } else {
            throw new RemoteException("can't connect DorsazoServer:MService");
        }
    }

    public boolean isNtpSyncSucess() throws RemoteException {
        IDorsazoService service;
        synchronized (status_lock) {
            service = mService;
        }
        if (service != null && getConnectStatus() == CONNECTED) {
            return service.isNtpSyncSucess();
        } else {
            throw new RemoteException("can't connect DorsazoServer:MService");
        }
    }

    public long getTime() throws RemoteException {
        IDorsazoService service;
        synchronized (status_lock) {
            service = mService;
        }
        if (service != null && getConnectStatus() == CONNECTED) {
            return service.getTime();
        } else {
            throw new RemoteException("can't connect DorsazoServer:MService");
        }
    }

    public String getTagNodes(String tag) throws RemoteException {
        // A null or empty tag returns null before the connection is checked, so that input never
        // throws.
        if(TextUtils.isEmpty(tag)){
            return null;
        }
        IDorsazoService service;
        synchronized (status_lock) {
            service = mService;
        }
        if (service != null && getConnectStatus() == CONNECTED) {
            // The tag is passed on unchanged to the service's getBaseurls.
            return service.getBaseurls(tag);
        } else {
            throw new RemoteException("can't connect DorsazoServer:MService");
        }
    }
    
    public String getCsNodes() throws RemoteException {
        IDorsazoService service;
        synchronized (status_lock) {
            service = mService;
        }
        if (service != null && getConnectStatus() == CONNECTED) {
            return service.getCsNodes();
        } else {
            throw new RemoteException("can't connect DorsazoServer:MService");
        }
    }

    public int getErrorCode() throws RemoteException {
        IDorsazoService service;
        synchronized (status_lock) {
            service = mService;
        }
        if (service != null && getConnectStatus() == CONNECTED) {
            return service.getErrorCode();
        } else {
            throw new RemoteException("can't connect DorsazoServer:MService");
        }
    }

    /**
     * Takes effect for the next push or connection event; the stub and the ServiceConnection read
     * this field without the lock.
     */
    public void setIConnectListener(IConnectListener listener) {
        synchronized (status_lock) {
            this.connectListener = listener;
        }
        
    }
}
