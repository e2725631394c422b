/*
 * Connects an app to a player service in another package over Android Messenger IPC.
 * connectProxyService binds, then onServiceConnected wraps the binder as the outgoing Messenger
 * and registers this client's incoming Messenger. Messages from the service then arrive in
 * handlePlayerServerMessage and are dispatched to the abstract lifecycle and chat callbacks. The
 * public send methods pack their arguments into a Bundle under PlayerConstans keys, and a send
 * while not connected is logged and dropped. A successful bind also installs a default
 * uncaught-exception handler that reports crashes to the player, and disconnectProxyService
 * unregisters, restores that handler and unbinds.
 */
package com.dorsazo.player.server;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.Map;

import static com.dorsazo.player.server.PlayerConstans.*;

public abstract class DorsazoGameClient implements ServiceConnection {
    private static final String TAG = "DorsazoGameClient";

    /**
     * Static, so it is shared by every client; it gates only the debug logs, while warnings,
     * errors and the state-change log always print.
     */
    private static boolean sDebug = true;

    public static void setDebug(boolean flag) {
        sDebug = flag;
    }

    /**
     * Null until onServiceConnected and again after onServiceDisconnected; every outgoing message
     * goes through it.
     */
    private Messenger mOutgoMessenger;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the client, so
     * every callback runs on that thread, and that thread must have a Looper.
     */
    private Messenger mIncomingMessenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handlePlayerServerMessage(msg);
        }
    });

    /**
     * True from a successful bindService until a disconnect, and used to tell an unrequested
     * service loss, treated as a player crash, from a requested one.
     */
    private boolean mBinded = false;
    private InnerCrashHandler mInnerCrashHandler;
    private String mMyPkgName;

    protected boolean isConnectionOk() {
        return mOutgoMessenger != null;
    }

    public void connectProxyService(Context context) {
        if (mBinded) {
            Log.w(TAG, "connectProxyService ignored by already connected!");
            return;
        }

        boolean success = context.bindService(
            new Intent().setClassName(PROXY_SERVICE_PKG, PROXY_SERVICE_NAME),
            this, Context.BIND_AUTO_CREATE);

        // On failure no state changes and no crash handler is installed, so a later call can try
        // again.
        if (!success) {
            Log.e(TAG, "connectProxyService error, can't bind player service");
        } else {
            mBinded = true;
            mMyPkgName = context.getPackageName();
            setCrashHandler();
        }
    }

    private void setCrashHandler() {
        // The previous default handler is kept so crashes still reach it after being reported.
        Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        mInnerCrashHandler = new InnerCrashHandler(oldHandler);
        Thread.setDefaultUncaughtExceptionHandler(mInnerCrashHandler);
    }

    private void unsetCrashHandler() {
        if (mInnerCrashHandler != null) {
            Thread.setDefaultUncaughtExceptionHandler(mInnerCrashHandler.mOldHandler);
            mInnerCrashHandler = null;
        }
    }

    public void disconnectProxyService(Context context) {
        // Proceeds if either flag shows a live session; after onServiceDisconnected has cleared
        // mBinded, the crash handler is still installed, so this call still restores it and
        // unbinds.
        if (!mBinded && mInnerCrashHandler == null) {
            Log.w(TAG, "disconnectProxyService ignored by not connected!");
            return;
        }

        mBinded = false;
        // Unregistering first uses the outgoing Messenger while it is still set; if the service is
        // already gone the message is only logged.
        unregistClient();
        unsetCrashHandler();
        context.unbindService(this);
    }

    private void registClient() {
        if (sDebug) {
            Log.d(TAG, "registClient");
        }

        Message msg = Message.obtain(null, MSG_TO_PLAYER_REGIST);
        // replyTo hands the service this client's incoming Messenger, which is how the service can
        // send the MSG_TO_CLIENT_* messages back.
        msg.replyTo = mIncomingMessenger;

        try {
            sendMsgToPlayer(msg);
            // A RemoteException reports the connection as down instead.
            onConnctionChanged(true);
        } catch (RemoteException e) {
            e.printStackTrace();
            onConnctionChanged(false);
        }
    }

    private void unregistClient() {
        if (sDebug) {
            Log.d(TAG, "unregistClient");
        }

        Message msg = Message.obtain(null, MSG_TO_PLAYER_UNREGIST);
        try {
            sendMsgToPlayer(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The Bundle travels in the Message obj field, which across processes must be Parcelable, as a
     * Bundle is.
     */
    private void sendMsgToPlayer(int what, Bundle data) throws RemoteException {
        sendMsgToPlayer(Message.obtain(null, what, data));
    }

    private void sendMsgToPlayer(Message msg) throws RemoteException {
        // Returns without throwing, so the callers' RemoteException handlers do not run for a
        // missing connection.
        if (mOutgoMessenger == null) {
            Log.e(TAG, "sendMsgToPlayer failed by service not connected," +
                "msg:" + getMsgString(msg.what));
            return;
        }

        if (sDebug) {
            Log.d(TAG, "sendMsgToPlayer, msg:" + getMsgString(msg.what));
        }
        mOutgoMessenger.send(msg);
    }

    private void handlePlayerServerMessage(Message msg) {
        if (sDebug) {
            Log.d(TAG, "handlePlayerServerMessage, msg:" + getMsgString(msg.what));
        }

        // START and IM_MESSAGE read this Bundle; a missing key yields the Bundle getter default,
        // null for strings and 0 for the id and rotation.
        Bundle data = (Bundle) msg.obj;
        switch (msg.what) {
            case MSG_TO_CLIENT_START:
                if (sDebug) {
                    Log.d(TAG, "onStart");
                }
                StartParams params = new StartParams();
                params.screenKey = data.getString(EXTRA_SCREEN_KEY);
                params.screenId = data.getLong(EXTRA_SCREEN_ID);
                params.rotation = data.getInt(EXTRA_ROTATION);
                params.startMessage = data.getString(EXTRA_START_MESSAGE);
                onStart(params);

                break;

            case MSG_TO_CLIENT_STOP:
                if (sDebug) {
                    Log.d(TAG, "onStop");
                }
                onStop();
                break;

            case MSG_TO_CLIENT_PAUSE:
                if (sDebug) {
                    Log.d(TAG, "onPause");
                }
                onPause();
                break;

            case MSG_TO_CLIENT_RESUME:
                if (sDebug) {
                    Log.d(TAG, "onResume");
                }
                onResume();
                break;

            case MSG_TO_CLIENT_IM_MESSAGE:
                String im_from = data.getString(EXTRA_IM_FROM);
                String im_message = data.getString(EXTRA_IM_MESSAGE);

                if (sDebug) {
                    Log.d(TAG, "onReceiveImMessage, from:" + im_from + ", message:" + im_message);
                }
                onReceiveImMessage(im_from, im_message);
                break;

            case MSG_TO_CLIENT_IM_STATE_CHANGE:
                // The state-change payload is only logged, with no callback.
                Log.d(TAG, "MSG_TO_CLIENT_IM_STATE_CHANGE:" + msg.obj);
                break;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        if (sDebug) {
            Log.d(TAG, "onServiceConnected");
        }

        // Registration follows at once, so the service learns where to reply as soon as the
        // binding exists.
        mOutgoMessenger = new Messenger(binder);
        registClient();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        if (sDebug) {
            Log.d(TAG, "onServiceDisconnected");
        }

        if (mBinded) { // player crashed.
            onPlayerCrash();
        }

        // Clearing the flag lets a later connectProxyService bind again; the crash handler stays
        // installed until disconnectProxyService.
        mBinded = false;
        mOutgoMessenger = null;
        onConnctionChanged(false);
    }

    public void sendError(String errorMessage) {
        if (sDebug) {
            Log.d(TAG, "sendError, errorMsg:" + errorMessage);
        }

        Bundle data = new Bundle();
        data.putString(EXTRA_ERROR_MESSAGE, errorMessage);

        try {
            sendMsgToPlayer(MSG_TO_PLAYER_ERROR, data);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the failing exception's stack text, a dump of every live thread and this app's package
     * name, then a separate error message.
     */
    private void sendCrashInfo(Thread t, Throwable ex) {
        if (sDebug) {
            Log.d(TAG, "sendCrashInfo, thread:" + t + ", ex:" + ex);
        }

        Bundle data = new Bundle();
        data.putString(EXTRA_EXCEPTION, Log.getStackTraceString(ex));

        Map<Thread, StackTraceElement[]> threads = Thread.getAllStackTraces();
        if (threads != null) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<Thread, StackTraceElement[]> entry : threads.entrySet()) {
                // Each thread is written as its toString, a blank line, one frame per line and a
                // closing blank line; a thread with a null stack is listed by name only.
                sb.append(entry.getKey());
                sb.append("\n\n");
                StackTraceElement[] stackElements = entry.getValue();
                if (stackElements == null) {
                    continue;
                }

                for (StackTraceElement stackTraceElement : stackElements) {
                    sb.append(stackTraceElement.toString());
                    sb.append("\n");
                }
                sb.append("\n");
            }
            data.putString(EXTRA_THREAD_DUMP, sb.toString());
        }
        data.putString(EXTRA_PACKAGE_NAME, mMyPkgName);

        try {
            sendMsgToPlayer(MSG_TO_PLAYER_APP_CRASH, data);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // The fixed error text goes out as a second message after the crash report, so the player
        // gets both an APP_CRASH and an ERROR.
        sendError("App crashed!");
    }

    /**
     * The delay goes under EXTRA_DELAY as a long, unchanged.
     */
    public void sendPlayEndDelay(long delay) {
        if (sDebug) {
            Log.d(TAG, "sendPlayEndDelay, delay:" + delay);
        }

        Bundle data = new Bundle();
        data.putLong(EXTRA_DELAY, delay);

        try {
            sendMsgToPlayer(MSG_TO_PLAYER_PLAY_END, data);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void cancelPlayEnd() {
        if (sDebug) {
            Log.d(TAG, "cancelPlayEnd");
        }

        try {
            // This message carries no data, so obj is null.
            sendMsgToPlayer(MSG_TO_PLAYER_CANCEL_PLAY_END, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same EXTRA_DELAY key as sendPlayEndDelay; only the message code differs.
     */
    public void sendReadyPrepareNextDelay(long delay) {
        if (sDebug) {
            Log.d(TAG, "sendReadyPrepareNextDelay, delay:" + delay);
        }

        Bundle data = new Bundle();
        data.putLong(EXTRA_DELAY, delay);

        try {
            sendMsgToPlayer(MSG_TO_PLAYER_READY_PREPARE_NEXT, data);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void cancelReadyPrepareNext() {
        if (sDebug) {
            Log.d(TAG, "cancelReadyPrepareNext");
        }

        try {
            sendMsgToPlayer(MSG_TO_PLAYER_CANCEL_READY_PREPARE_NEXT, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both strings are sent as given under EXTRA_IM_TO and EXTRA_IM_MESSAGE.
     */
    public void sendImMessage(String to, String message) {
        if (sDebug) {
            Log.d(TAG, "sendImMessage, to:" + to + ", message:" + message);
        }

        Bundle data = new Bundle();
        data.putString(EXTRA_IM_TO, to);
        data.putString(EXTRA_IM_MESSAGE, message);

        try {
            sendMsgToPlayer(MSG_TO_PLAYER_IM_MESSAGE, data);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * These callbacks run on the incoming Handler's thread, one per matching MSG_TO_CLIENT_* code.
     */
    protected abstract void onStart(StartParams startParam);

    protected abstract void onStop();

    protected abstract void onPause();

    protected abstract void onResume();

    protected abstract void onReceiveImMessage(String from, String message);

    /**
     * Called only when the service disconnects while the bind is still marked active.
     */
    protected abstract void onPlayerCrash();

    /**
     * Called with true after registration succeeds, and with false when registration fails or the
     * service disconnects.
     */
    protected void onConnctionChanged(boolean connected) { // ignored

    }

    /**
     * Installed only while connected; it reports first and then defers to whatever default handler
     * was set before.
     */
    private class InnerCrashHandler implements Thread.UncaughtExceptionHandler {
        private Thread.UncaughtExceptionHandler mOldHandler;

        public InnerCrashHandler(Thread.UncaughtExceptionHandler oldHandler) {
            this.mOldHandler = oldHandler;
        }

        @Override
        public void uncaughtException(Thread t, Throwable ex) {
            // The report is sent before the previous handler runs.
            sendCrashInfo(t, ex);

            if (mOldHandler != null) {
                mOldHandler.uncaughtException(t, ex);
            }
        }
    }

    /**
     * Filled field by field from the START Bundle before onStart is called.
     */
    public static class StartParams {
        public String screenKey;
        public long screenId;
        public int rotation;
        public String startMessage;
    }

}
