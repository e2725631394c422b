/*
 * Binds to the IM service of the server package and exposes it through one lazily created
 * instance, and creating that instance starts the bind. The ServiceConnection moves the status
 * from CONNECTING to CONNECTED or CONNECT_ERROR and registers a stub that the service uses to push
 * status changes and messages. Each push either goes to a Handler on the Looper given with the
 * listener or goes straight to the listener. sendMessage and getImStatus reach the service only
 * while the status is CONNECTED. The status, the listener and the handler are read and written
 * under status_lock.
 */
package com.dorsazo.server.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.dorsazo.server.aidl.IImClient;
import com.dorsazo.server.aidl.IImService;

/**
 * Singleton client for the IM service in com.dorsazo.server. Binding starts as soon as the
 * instance is created.
 */
public class ImClient {
    private static final String TAG = "ImClient";    

    /**
     * Values of connectServerStatus. startService moves IDLE or CONNECT_ERROR to CONNECTING, or to
     * CONNECT_ERROR when bindService returns false. The binding callbacks move CONNECTING to
     * CONNECTED or CONNECT_ERROR, and stopService returns to IDLE.
     */
    public static final int IDLE = 0; // 直到开启该服务都未绑定成功
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 2;
    public static final int CONNECT_ERROR = 3;

    public static final String STATUS_CONNECTED = "connected";
    public static final String STATUS_DISCONNECTED = "disconnected";

    public static final String STATUS_WAIT_NETWORK = "wait_network"; // 等待网络
    public static final String STATUS_LOGINING = "logining";
    public static final String STATUS_LOGIN_BY_OTHER = "loginByOther"; // 在其他地方登陆
    public static final String STATUS_LOGINED = "logined";
    public static final String STATUS_LOGIN_FAILED = "login_failed";
    public static final String STATUS_UNKNOWN = "unknow_state";
    public static final String STATUS_RECONNECTING = "reconnecting";
    public static final String STATUS_CONNECTING = "connecting";
    public static final String STATUS_CONNECT_ERROR = "connect_error"; //连接失败

    /**
     * volatile, so that the unlocked fast-path read in getInstance sees a fully constructed
     * instance published by another thread.
     */
    private static volatile ImClient SELF = null;
    private IImService imService = null;
    private Context mContext;
    private ImListener imListener;
    private Handler mHandler;
    private int connectServerStatus = IDLE;
    /**
     * Set only when bindService returns true and cleared only in stopService, so unbindService is
     * called only while a binding is held.
     */
    private boolean mBound = false;
    /**
     * Monitor shared by the status, listener and handler accessors; the array is used only for its
     * identity as a lock.
     */
    byte[] status_lock = new byte[]{};
    
    /**
     * Double-checked lazy creation. The first call builds the instance from the context's
     * application context and starts binding. Later calls return the same instance and ignore
     * their context, but a null context throws before any check.
     */
    public static ImClient getInstance(Context context) {
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        if (SELF != null) {
            return SELF;
        }
        synchronized (ImClient.class) {
            if (SELF == null) {
                SELF = new ImClient(context);
            }
            return SELF;
        }
    }

    /**
     * Message.what codes that the stub posts to mHandler and that handlerCallback dispatches.
     */
    final int FLAG_STATUS_CHANGE = 1;
    final int FLAG_RECEIVE_MSG = 2;
    /**
     * 设置imlistener
     * @param listener
     */
    public void setImListener(ImListener listener,
                              Looper looper) {
        // Replaces listener and handler together under the lock. With a non-null looper, later
        // pushes run on that looper's thread; with null, they run directly on the binder thread
        // that delivered them. Messages already queued on an older handler still resolve the
        // listener at delivery time.
        synchronized (status_lock) {
            this.imListener = listener;
            Log.d(TAG, "[ImClient][setImListener]  imListener: " + imListener);
            if(looper != null){
                mHandler = new Handler(looper, handlerCallback);
            }else{
                mHandler = null;
            }
        }
    }
    
    private ImListener getImListener() {
        synchronized (status_lock) {
            return imListener;
        }
    }

    /**
     * 设置连接服务器状态
     * @param status
     */
    private void setConnectStatus(int status) {
        synchronized (status_lock) {
            this.connectServerStatus = status;
        }
    }

    /**
     * 获取连接服务器状态
     * @return
     */
    public int getConnectStatus() {
        synchronized (status_lock) {
            return this.connectServerStatus;
        }
    }

    /**
     * 发送消息 
     * 传入用户id 与 消息实体
     * @param userIds 
     * @param message
     * @throws Exception
     */
    public void sendMessage(String userIds, String message) throws Exception {
        // Takes a snapshot of the proxy under the lock. When no proxy is held, the method returns
        // without sending or throwing. When a proxy exists but the status is not CONNECTED, it
        // throws.
        IImService service;
        synchronized (status_lock) {
            service = this.imService;
        }
        if (service != null) {                
            if (getConnectStatus() != CONNECTED) {
                throw new Exception("server not ready");
            }
            service.sendMessage(userIds, message);
        }
    }

    /**
     * 启动服务
     */
    protected void startService() {
        // Only IDLE and CONNECT_ERROR start a bind, so calls while a bind is pending or live only
        // log and return.
        int connectStutus = getConnectStatus();
        if (connectStutus == CONNECTING || connectStutus == CONNECTED) {
            Log.d(TAG, "[ImClient][startService] already connect or connecting. ignor...");
            return;
        }
        // The status is set to CONNECTING before bindService, so a later call sees the pending
        // bind. A false return sets CONNECT_ERROR and leaves mBound false.
        setConnectStatus(CONNECTING);
        Intent intent = new Intent();
        intent.setClassName("com.dorsazo.server", "com.dorsazo.server.im.ImService");
        intent.setFlags(268435456);
        if (!this.mContext.bindService(intent, this.mConnection, 1)) {
            setConnectStatus(CONNECT_ERROR);
        } else {
            mBound = true;
        }
    }

    /**
     * 服务关闭
     */
    protected void stopService() {
        Log.d(TAG, "[ImClient][stopService]");
        // Unbinds whenever a binding is held, then resets the status to IDLE.
        if (mBound) {
            mBound = false;
            Log.d(TAG, "[ImClient][stopService] step 1");
            this.mContext.unbindService(this.mConnection);
        }
        setConnectStatus(IDLE);
    }

    private ImClient(Context context) {
        // Keeps the application context rather than the caller's, so the singleton does not hold
        // on to the passed context.
        this.mContext = context.getApplicationContext();
        // Binding begins before any listener can be set; if onServiceConnected runs first,
        // onConnect is simply skipped.
        startService();
    }    
    
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            Log.d(TAG, "[ImClient][onServiceConnected]");
            // asInterface turns the binder into a proxy, and the status becomes CONNECTED only
            // when that proxy is non-null.
            IImService proxyIImService = IImService.Stub.asInterface(binder);
            ImClient.this.imService = proxyIImService;
            if (ImClient.this.imService != null) {
                ImClient.this.setConnectStatus(CONNECTED);
                ImListener listener = getImListener();
                if(listener != null){
                    // The listener hears onConnect before the push stub is registered, so status
                    // and message pushes can only follow it. A RemoteException from registration
                    // is logged, and the status stays CONNECTED.
                    listener.onConnect();
                }
                try {
                    imService.registerClient(callback);                    
                } catch (RemoteException e) {
                    Log.e(TAG, "[ImClient][onServiceConnected] RemoteException : " + e.getMessage());
                }
            }
        }

        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG, "[ImClient][onServiceDisconnected]");
            // CONNECT_ERROR rather than IDLE lets startService accept a later rebind. The listener
            // is told before the proxy field is cleared.
            ImClient.this.setConnectStatus(CONNECT_ERROR);
            ImListener listener = getImListener();
            if (listener != null) {
                listener.onDisconnect();
            }
            ImClient.this.imService = null;
            Log.e(TAG, "[MEntry][onServiceDisconnected]");
            
        }
    };

    /**
     * Pair carried in Message.obj: first the IM id or message type, second the status or message
     * body.
     */
    static class DoubleString {
        public String firstStr;
        public String secondStr;
    }
    // 构建callback
    private IImClient.Stub callback = new IImClient.Stub() {
        @Override
        public void onImStatusChange(String imId, String status) throws RemoteException {
            // Pushes with a null or empty id or status are dropped. Otherwise they are queued on
            // mHandler when one is set, or delivered on the current binder thread when none is.
            if(!TextUtils.isEmpty(imId) && !TextUtils.isEmpty(status)){
                Handler handler = null;
                // 发送到线程处理
                synchronized (status_lock) {
                    handler = mHandler;
                }
                if(handler != null){
                    DoubleString doubleString = new DoubleString();
                    doubleString.firstStr = imId;
                    doubleString.secondStr = status;
                    handler.obtainMessage(FLAG_STATUS_CHANGE, doubleString).sendToTarget();
                }else {
                    sendImStateChangeCallback(imId, status);
                }
            }
        }
        
        @Override
        public void onReceiveMessage(String messageType, String message) throws RemoteException {
            // Same routing as onImStatusChange: an empty type or body is dropped, and the pair is
            // then queued or delivered directly.
            if(!TextUtils.isEmpty(messageType) && !TextUtils.isEmpty(message)){
                Log.d(TAG, "[ImClient][onReceiveMessage]  message: " + message);
                Handler handler = null;
                synchronized (status_lock) {
                    handler = mHandler;
                }
                if(handler != null){
                    DoubleString doubleString = new DoubleString();
                    doubleString.firstStr = messageType;
                    doubleString.secondStr = message;
                    handler.obtainMessage(FLAG_RECEIVE_MSG, doubleString).sendToTarget();
                }else {               
                    sendOnReceiveMessage(messageType, message);
                }
            }
        }
    };

    /**
     * Runs on the looper passed to setImListener and turns each DoubleString back into the
     * matching listener call through SELF, the singleton that owns this handler.
     */
    Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case FLAG_STATUS_CHANGE: {
                    DoubleString doubleString = (DoubleString) message.obj;
                    SELF.sendImStateChangeCallback(doubleString.firstStr, doubleString.secondStr);
                    break;
                }
                case FLAG_RECEIVE_MSG: {
                    DoubleString doubleString = (DoubleString) message.obj;
                    SELF.sendOnReceiveMessage(doubleString.firstStr, doubleString.secondStr);
                }
            }
            return false;
        }
    };


    /**
     * 获取服务器实时im状态，供外部使用
     * @return
     * @throws RemoteException 未连接到服务时
     */
    public String getImStatus() throws RemoteException {
        // Reads the proxy without the lock and throws RemoteException unless a proxy is held and
        // the status is CONNECTED.
        IImService service = imService;
        if (service != null && getConnectStatus() == CONNECTED) {
            return service.getImStatus();
        }
        throw new RemoteException("can't connect DorsazoServer:ImService");
    }
    
    /**
     * 通知外部im 状态变化
     * @param onlineStatus
     * @param imId
     */
    private void sendImStateChangeCallback(String imId, String onlineStatus){
        Log.d(TAG, "[ImClient][sendImStateChangeCallback] newStatus : " + onlineStatus);
        // Both delivery methods look up the listener only when they run, so a message queued
        // before setImListener replaced the listener goes to the new one.
        ImListener listener = getImListener();
        if(listener != null){
            listener.onImStatusChange(imId, onlineStatus);
        }else{
            Log.d(TAG, "[ImClient][sendImStateChangeCallback] imListener is null");
        }
    }
    
    private void sendOnReceiveMessage(String messageType , String messageContent){
        ImListener listener = getImListener();
        if(listener != null){
            listener.onReceiveMessage(messageType, messageContent);
        }else{
            Log.d(TAG, "[ImClient][sendOnReceiveMessage] imListener is null");
        }
    }
}
