/*
 * Binds to the report service of the server package through one lazily created instance and
 * forwards status reports to it. The constructor starts the bind, and init sets the listener and
 * tries again. The ServiceConnection sets CONNECTED or CONNECT_ERROR, registers a local callback
 * and tells the IReportListener. reportStatus reaches the service only while CONNECTED, and
 * stopService unbinds when a binding is held.
 */
package com.dorsazo.server.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.dorsazo.server.aidl.IReportClient;
import com.dorsazo.server.aidl.IReportService;

public class ReportClient {
    
    private static final String TAG = "ReportClient";     
    
    /**
     * Connection states. startService gives CONNECTING, or CONNECT_ERROR on a failed bind; the
     * binding callbacks give CONNECTED or CONNECT_ERROR; stopService gives IDLE.
     */
    public static final int IDLE = 0; // 直到开启该服务都未绑定成功
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 2;
    public static final int CONNECT_ERROR = 3;
    
    
    /**
     * volatile, so the unlocked fast-path read in getInstance sees a fully constructed instance.
     */
    private static volatile ReportClient SELF = null;
    private Context mContext;
    private IReportService reportService;
    private int connectServerStatus = IDLE;
    private boolean mBound = false;
    byte[] status_lock = new byte[]{};     
    
    private IReportListener reportListener;

    /**
     * Double-checked lazy creation; later calls ignore their context, but a null one always
     * throws.
     */
    public static ReportClient getInstance(Context context) {
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        if (SELF != null) {
            return SELF;
        }
        synchronized (ReportClient.class) {
            if (SELF == null) {
                SELF = new ReportClient(context);
            }
            return SELF;
        }
    }

    /**
     * The constructor already started binding, so this startService does nothing while CONNECTING
     * or CONNECTED and only retries after IDLE or CONNECT_ERROR. If the connection finished before
     * the listener was set, onConnect is not replayed.
     */
    public void init(IReportListener listener){
        setReportListener(listener);
        startService();
    }

    private ReportClient(Context context) {
        Log.d(TAG, "[ReportClient][<init>]");
        this.mContext = context.getApplicationContext();
        startService();
    }
    

    
    /**
     * Plain field access, outside status_lock.
     */
    private void setReportListener(IReportListener listener) {
        reportListener = listener;
    }
    
    private IReportListener getReportListener() {
        return reportListener;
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
     * 判断是否已连接服务器
     */
    public boolean isConnect(){
        if(CONNECTED == getConnectStatus()){
            return true;
        }
        return false;
    }

    /**
     * 启动服务
     */
    protected void startService() {

        Log.d(TAG, "[ReportClient] [startService]  connect status: " + getConnectStatus());
        int connectStatus = getConnectStatus();
        // Only IDLE or CONNECT_ERROR start a bind.
        if (connectStatus == CONNECTING || connectStatus == CONNECTED) {
            Log.d(TAG, "[ReportClient] [startService]  connecting or connected. ignor...");
            return;
        }
        setConnectStatus(CONNECTING);

        Intent intent = new Intent();
        intent.setClassName("com.dorsazo.server", "com.dorsazo.report.ReportService");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // get stays false when mContext is null or bindService throws, so either case ends in
        // CONNECT_ERROR with mBound unchanged.
        boolean get = false;
        try{
            if(mContext != null){
                get = this.mContext.bindService(intent, this.mConnection, Context.BIND_AUTO_CREATE);
            }
        }catch (Exception e){
            setConnectStatus(CONNECT_ERROR);
        }
        if (!get) {
            setConnectStatus(CONNECT_ERROR);
        } else {
            mBound = true;
        }
    }
    
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            Log.d(TAG, "[ReportClient][onServiceConnected]");
            IReportService proxyReportService = IReportService.Stub.asInterface(binder);
            reportService = proxyReportService;
            IReportService service;
            synchronized (status_lock) {
                service = reportService;
            }
            if (service != null) {
                // The status becomes CONNECTED and the callback is registered before the listener
                // hears onConnect. A RemoteException from registration is printed and otherwise
                // ignored.
                setConnectStatus(CONNECTED);
                try {
                    service.registerClient(callback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                IReportListener reportListener = getReportListener();
                if(reportListener != null){
                    reportListener.onConnect();
                }
            }
        }

        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG, "[ReportClient][onServiceDisconnected]");
            // CONNECT_ERROR allows a later startService or init to rebind; the proxy is cleared
            // before the listener hears onDisconnect.
            setConnectStatus(CONNECT_ERROR);
            reportService = null;
            IReportListener reportListener = getReportListener();
            if(reportListener != null){
                reportListener.onDisconnect();
            }
        }
    };
    
    private IReportClient callback = new IReportClient() {

        @Override
        public IBinder asBinder() {
            return null;
        }
    };
    
    /**
     * Checks the status first and the proxy second, and each check throws RemoteException with its
     * own message. A proxy cleared between the two checks is caught by the second.
     */
    public void reportStatus(String type, String msg, int level) throws RemoteException{
        if(CONNECTED != getConnectStatus()) {
            throw new RemoteException("can't connect server");
        }
        IReportService service = reportService;
        if(service == null) {
            throw new RemoteException("reportService is null");
        }
        service.reportMStatus(type,msg,level);
    }

    /**
     * 服务关闭
     */
    protected void stopService() {
        Log.d(TAG, "[ReportClient][stopService]");
        // Unbinds whenever a binding is held, then resets the status to IDLE.
        if (mBound) {
            mBound = false;
            Log.d(TAG, "[ReportClient][stopService] step 1");
            this.mContext.unbindService(this.mConnection);
        }
        setConnectStatus(IDLE);
    }
    
    
}
