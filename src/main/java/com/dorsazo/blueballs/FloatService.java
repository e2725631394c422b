/*
 * Started service that keeps a full-screen overlay in step with GameApplication.isFrist. On create
 * it installs the MagicShell client and, on the listed state changes, makes sure the shared
 * FloatViewManager exists. Start commands add the overlay and destruction removes it, and a static
 * flag pairs each add with one removal.
 */
package com.dorsazo.blueballs;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import ashy.earl.magicshell.clientapi.MagicShellClient;

import com.dorsazo.roulette.GameApplication;

public class FloatService extends Service  {
    private static final String TAG = FloatService.class.getName();
    /**
     * Static, so it outlives any one service instance in the process and stops a second add, or a
     * removal of a view that was never added.
     */
    private static boolean sOverlayShown;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MagicShellClient.get().installMagicShell(getApplicationContext());
        MagicShellClient.get().addServiceListener(new MagicShellClient.ServiceListener() {
            @Override
            public void onStateChanged(int i) {
                // Both branches only create the manager if it is missing; neither shows the
                // overlay.
                if (i == 3) {
                    FloatViewManager.getInstance(FloatService.this);

                } else if (i == 1 || i == 5 || i == 4) {
                    FloatViewManager.getInstance(FloatService.this);
                }
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The overlay is added only while GameApplication.isFrist is true, and onDestroy removes
        // it only when isFrist is false and it was added.
        if(GameApplication.isFrist && !sOverlayShown){
            FloatViewManager.getInstance(FloatService.this).show();
            sOverlayShown = true;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(!GameApplication.isFrist && sOverlayShown){
            Log.d(TAG, "onDestroy: ");
            FloatViewManager.getInstance(this).destory();
            sOverlayShown = false;
        }
    }
}
