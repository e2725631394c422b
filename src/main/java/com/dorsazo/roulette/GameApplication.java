/*
 * Sets up the process: onCreate initialises the helper libraries with the application context,
 * keeps that context in a static field, and binds to an external device service found by a fixed
 * action and package. When the binding connects, the interface goes into the static mService and a
 * device callback is registered; on disconnect the callback is cleared and mService is reset to
 * null. setLedState forwards a state through mService only while it is non-null, so calls made
 * before the connection arrives or after a disconnect do nothing beyond the log line.
 */
package com.dorsazo.roulette;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.dorsazo.aidl_externaldevice.IExternalDeviceCallback;
import com.dorsazo.aidl_externaldevice.IExternalDeviceInterface;
import com.liulishuo.filedownloader.FileDownloader;
import com.pritanor.NetCore;
import com.pritanor.screen.ScreenManager;

import ashy.earl.common.app.App;

public class GameApplication extends Application {
    public static String TAG = "lk_game";
    public static boolean isFrist = true;
    private static final int DEVICE_WORK_OK = 0;
    private static final int DEVICE_WORK_ERROR = 2;
    private static final int DEVICE_NONE = 1;

    private static final int CODE_RUN_OK = 0;
    private static final int CODE_RUN_ERROR = 1;

    private boolean idDevcieOk = false;
    public static Context mContext;

    public static IExternalDeviceInterface mService = null;
    /**
     * Default screen size; LightView scales lamp size and ring radius by the smaller of these two
     * values.
     */
    public static int screenWidth = 1920;
    public static int screenHeight = 1080;

    @Override
    public void onCreate() {
        super.onCreate();
        App.appOnCreate(getApplicationContext());
        FileDownloader.init(getApplicationContext());
        NetCore.getInstance(this, false);
        ScreenManager.getInstance(this);
        mContext = getApplicationContext();
        // BIND_AUTO_CREATE starts the service if needed; the connection result arrives later
        // through mConnection on the main thread.
        bindLedService();
    }

    private void bindLedService(){
        Intent intent = new Intent();
        intent.setAction("android.intent.action.EXTERNALDEVICE");
        intent.setPackage("com.dorsazo.ultrasonic");
        bindService(intent, mConnection, BIND_AUTO_CREATE);
    }

    /**
     * Called by the service over binder; a status and id both equal to zero set idDevcieOk.
     */
    private IExternalDeviceCallback callback = new IExternalDeviceCallback.Stub() {
        @Override
        public void getExternalDeviceUltrasonic(int status, int id, float value) throws RemoteException {
            if (status == 0 && id == 0) {
                idDevcieOk = true;
            }
        }
    };
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface turns the binder into a local or proxy interface; the callback is
            // registered only when that succeeds.
            mService = IExternalDeviceInterface.Stub.asInterface(service);
            if (mService != null) {
                try {
                    mService.registerCallback(callback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the callback on the service side before dropping the reference; a
            // RemoteException here is only printed, and mService is still reset.
            if (mService != null) {
                try {
                    mService.registerCallback(null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                mService = null;
            }
        }
    };

    /**
     * Static so any component can drive the device; the state value passes through unchanged and
     * its meaning is set by the service.
     */
    public static void setLedState(int state){
        Log.d("lk","[GameApplication][setLedState] mService:"+mService);
        if (mService != null){
            try{
                mService.setLedState(state);
            } catch (RemoteException e){
                e.printStackTrace();
            }
        }
    }
}
