/*
 * Connects a remote screen service client to a single app-facing IScreenCallback through a lazily
 * created process-wide singleton. The listener that the constructor registers on ScreenClient
 * receives remote events. Connect, key, verify-code and info-string events go to the callback,
 * either as messages to a Handler on a caller-chosen Looper or, when no Handler is set, directly
 * on the delivering thread. Bundle events are queued as save tasks on the update-cache thread, and
 * those tasks write into the shared ScreenCache. The callback and Handler are guarded by one lock
 * and are also handed to ScreenCache, whose getters this class exposes.
 */
package com.pritanor.screen;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.dorsazo.server.client.IScreenListener;
import com.dorsazo.server.client.ScreenClient;
import com.pritanor.NetCoreException;
import com.pritanor.thread.SaveConfigInfoTask;
import com.pritanor.thread.SaveDisplayInfoTask;
import com.pritanor.thread.SavePincardTask;
import com.pritanor.thread.SaveScreenInfoTask;
import com.pritanor.thread.SaveShopInfoTask;
import com.pritanor.thread.SaveStatusTask;
import com.pritanor.thread.ThreadManager;
import com.pritanor.thread.UpdateCacheThread;

public class ScreenManager {

    public static final String TAG = "ScreenManager";

    /**
     * Volatile so that the unsynchronised first read in getInstance never sees a partly
     * constructed instance.
     */
    private static volatile ScreenManager SELF;

    private Context mContext;

    private ScreenClient screenClient;

    private ScreenCache screenCache;

    private IScreenCallback iScreenCallback;

    /**
     * When null, events are delivered by calling the callback directly on whatever thread raised
     * the remote event.
     */
    private Handler mHandler = null;

    /**
     * A zero-length array used only as a monitor, guarding mHandler and iScreenCallback.
     */
    private byte[] lock = new byte[0];

    /**
     * Message 'what' codes read by handlerCallback. This class sends only 1, 2, 9 and 10 itself,
     * so any of the other codes must be sent by another holder of the same Handler.
     */
    public static final int FLAG_ONCONNECT = 1;
    public static final int FLAG_SCREEN_KEY_CHANGE = 2;
    public static final int FLAG_SCREEN_INFO_CHANGE = 3;
    public static final int FLAG_DISPLAY_INFO_CHANGE = 4;
    public static final int FLAG_CONFIG_INFO_CHANGE = 5;
    public static final int FLAG_SHOP_INFO_CHANGE = 6;
    public static final int FLAG_STATUS_INFO_CHANGE = 7;
    public static final int FLAG_PINCARD_INFO_CHANGE = 8;
    public static final int FLAG_SCREEN_VERIFY_CODE_CHANGE = 9;
    public static final int FLAG_SCREEN_INFO_STR_CHANGE = 10;

    /**
     * Registered on ScreenClient in the constructor. Each method reads the Handler and callback
     * through their locked getters, so it sees whichever values were most recently set.
     */
    private IScreenListener screenListener = new IScreenListener() {
        @Override
        public void onConnect() {
            // Queues an empty message when a Handler exists, so the callback runs on that
            // Handler's looper thread; otherwise it calls the callback inline.
            Handler handler = getHandler();
            if (handler != null) {
                handler.sendEmptyMessage(FLAG_ONCONNECT);
            } else {
                IScreenCallback screenCallback = getiScreenCallback();
                if (screenCallback != null) {
                    screenCallback.onConnect();
                }
            }
        }

        // Disconnect events are ignored, and no callback is notified.
        @Override
        public void onDisconnect() {

        }

        @Override
        public void onScreenKeyChange(String screenKey, String screenId) {
            // Key and id are written to the cache before notifying, so a callback that reads
            // getScreenKey or getScreenId sees the new values.
            screenCache.setScreenKey(screenKey);
            screenCache.setScreenId(screenId);
            Handler handler = getHandler();
            if (handler != null) {
                handler.sendEmptyMessage(FLAG_SCREEN_KEY_CHANGE);
            } else {
                IScreenCallback screenCallback = getiScreenCallback();
                if (screenCallback != null) {
                    screenCallback.onScreenKeyChange();
                }
            }
        }

        @Override
        public void onBaseScreenInfoChange(Bundle bundle) {
            // A null bundle is ignored. If ThreadManager or its update thread is missing, the
            // change is dropped silently. The save itself runs on the update thread, and no
            // callback is fired from here.
            if (bundle != null) {
                ThreadManager threadManager = ThreadManager.getInstance();
                if (threadManager == null) {
                    return;
                }
                UpdateCacheThread updateCacheThread = threadManager.getUpdateCacheThread();
                if (updateCacheThread != null) {
                    updateCacheThread.postTask(new SaveScreenInfoTask(screenCache, bundle));
                }
            }
        }

        @Override
        public void onDisplayInfoChange(Bundle bundle) {
            // Same path as onBaseScreenInfoChange, with a SaveDisplayInfoTask.
            if (bundle != null) {
                ThreadManager threadManager = ThreadManager.getInstance();
                if (threadManager == null) {
                    return;
                }
                UpdateCacheThread updateCacheThread = threadManager.getUpdateCacheThread();
                if (updateCacheThread != null) {
                    updateCacheThread.postTask(new SaveDisplayInfoTask(screenCache, bundle));
                }
            }
        }

        @Override
        public void onConfigInfoChange(Bundle bundle) {
            // Same path as onBaseScreenInfoChange, with a SaveConfigInfoTask.
            if (bundle != null) {
                ThreadManager threadManager = ThreadManager.getInstance();
                if (threadManager == null) {
                    return;
                }
                UpdateCacheThread updateCacheThread = threadManager.getUpdateCacheThread();
                if (updateCacheThread != null) {
                    updateCacheThread.postTask(new SaveConfigInfoTask(screenCache, bundle));
                }
            }
        }

        @Override
        public void onShopInfoChange(Bundle bundle) {
            // Same path as onBaseScreenInfoChange, with a SaveShopInfoTask.
            if (bundle != null) {
                ThreadManager threadManager = ThreadManager.getInstance();
                if (threadManager == null) {
                    return;
                }
                UpdateCacheThread updateCacheThread = threadManager.getUpdateCacheThread();
                if (updateCacheThread != null) {
                    updateCacheThread.postTask(new SaveShopInfoTask(screenCache, bundle));
                }
            }
        }

        @Override
        public void onPincardInfoChange(Bundle bundle) {
            // Same path as onBaseScreenInfoChange, with a SavePincardTask.
            if (bundle != null) {
                ThreadManager threadManager = ThreadManager.getInstance();
                if (threadManager == null) {
                    return;
                }
                UpdateCacheThread updateCacheThread = threadManager.getUpdateCacheThread();
                if (updateCacheThread != null) {
                    updateCacheThread.postTask(new SavePincardTask(screenCache, bundle));
                }
            }
        }

        @Override
        public void onStatusInfoChange(Bundle bundle) {
            Log.d(TAG, "[ScreenManager][onStatusInfoChange]");
            // Same path as onBaseScreenInfoChange, with a SaveStatusTask.
            if (bundle != null) {
                ThreadManager threadManager = ThreadManager.getInstance();
                if (threadManager == null) {
                    return;
                }
                UpdateCacheThread updateCacheThread = threadManager.getUpdateCacheThread();
                if (updateCacheThread != null) {
                    updateCacheThread.postTask(new SaveStatusTask(screenCache, bundle));
                }
            }
        }

        @Override
        public void onGetScreenVerifyCode(String screenVerifyCode) {
            Log.d(TAG, "[ScreenManager][onGetScreenVerifyCode]  screenVerifyCode : " + screenVerifyCode);
            // A null or empty code is dropped before any message or callback.
            if (TextUtils.isEmpty(screenVerifyCode)) {
                Log.d(TAG, "[ScreenManager][onGetScreenVerifyCode]  screenVerifyCode null, abort.. ");
                return;
            }
            Handler handler = getHandler();
            if (handler != null) {
                Message message = handler.obtainMessage();
                message.what = FLAG_SCREEN_VERIFY_CODE_CHANGE;
                // The code travels in message.obj, and handlerCallback checks obj for null before
                // casting it back to String.
                message.obj = screenVerifyCode;
                handler.sendMessage(message);
            } else {
                IScreenCallback screenCallback = getiScreenCallback();
                if (screenCallback != null) {
                    screenCallback.onScreenVerifyCodeChange(screenVerifyCode);
                } else {
                    Log.d(TAG, "[ScreenManager][onGetScreenVerifyCode]  screenCallback null, abort.. ");
                }
            }
        }

        @Override
        public void onScreenInfoChange() {
            Log.d(TAG, "[ScreenManager][onScreenInfoChange]  ");
            Handler handler = getHandler();
            // The message carries no payload. The receiver must fetch the string itself, for
            // example through getScreenInfoStr.
            if (handler != null) {
                Log.d(TAG, "[ScreenManager][onScreenInfoChange]  ");
                Message message = handler.obtainMessage();
                message.what = FLAG_SCREEN_INFO_STR_CHANGE;
                handler.sendMessage(message);
            } else {
                IScreenCallback screenCallback = getiScreenCallback();
                if (screenCallback != null) {
                    screenCallback.onScreenInfoStrChange();
                } else {
                    Log.d(TAG, "[ScreenManager][onScreenInfoChange]  screenCallback null, abort.. ");
                }
            }
        }
    };

    private ScreenManager(Context context) {
        this(context, null);
    }

    private ScreenManager(Context context, IScreenCallback screenCallback) {
        Log.d(TAG, "[ScreenManager][<init>]");
        // The application context is kept so the singleton never holds an Activity. A null context
        // would throw here, which is why both getInstance overloads check it first.
        this.mContext = context.getApplicationContext();
        screenCache = ScreenCache.getInstance(mContext);
        // This call must come after screenCache is assigned, because setiScreenCallback also calls
        // screenCache.setiScreenCallback.
        if (screenCallback != null) {
            setiScreenCallback(screenCallback);
        }
        screenClient = ScreenClient.getInstance(mContext);
        // The listener is registered last, so remote events only start arriving once the cache and
        // the callback are in place.
        screenClient.setiScreenListener(screenListener);
    }

    /**
     * Double-checked locking: the first call builds the instance, and later calls return it and
     * ignore their context argument.
     */
    public static ScreenManager getInstance(Context context) {
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        ScreenManager temp = SELF;
        if (temp != null) {
            return temp;
        }
        synchronized (ScreenManager.class) {
            if (SELF == null) {
                SELF = new ScreenManager(context);
            }
            temp = SELF;
        }
        return temp;

    }

    /**
     * The callback only takes effect if this call creates the instance. If SELF already exists, it
     * is ignored, and setiScreenCallback must be used instead.
     */
    public static ScreenManager getInstance(Context context, IScreenCallback screenCallback) {
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        ScreenManager temp = SELF;
        if (temp != null) {
            return temp;
        }
        synchronized (ScreenManager.class) {
            if (SELF == null) {
                SELF = new ScreenManager(context, screenCallback);
            }
            temp = SELF;
        }
        return temp;

    }

    private void setHandler(Handler handler) {
        synchronized (lock) {
            this.mHandler = handler;
        }
    }

    private Handler getHandler() {
        synchronized (lock) {
            return mHandler;
        }
    }

    /**
     * Passing null clears the callback, and later events are then dropped. The cache is updated
     * outside the lock, so the two stores can briefly differ under concurrent calls.
     */
    public void setiScreenCallback(IScreenCallback iScreenCallback) {
        Log.d(TAG, "[ScreenManager][setiScreenCallback]  screenCallback: " + iScreenCallback);
        synchronized (lock) {
            this.iScreenCallback = iScreenCallback;
        }
        screenCache.setiScreenCallback(iScreenCallback);
    }

    /**
     * A non-null looper makes every later event arrive on that looper's thread, and a null looper
     * switches back to direct calls. Each call builds a new Handler, but messages already queued
     * on an old Handler still run handlerCallback, which reads the current callback.
     */
    public void setiScreenCallback(IScreenCallback iScreenCallback, Looper looper) {
        Log.d(TAG, "[ScreenManager][setiScreenCallback]  Looper: " + looper);
        setiScreenCallback(iScreenCallback);
        if (looper != null) {
            setHandler(new Handler(looper, handlerCallback));
            screenCache.setHandler(getHandler());
        } else {
            setHandler(null);
            screenCache.setHandler(null);
        }
    }

    public IScreenCallback getiScreenCallback() {
        synchronized (lock) {
            return this.iScreenCallback;
        }
    }

    //---------------------------------------------------------------------------------------------
    //  methods
    //---------------------------------------------------------------------------------------------
    public String getScreenBindStatus() throws NetCoreException.DorsazoServerNotReadyException {
        // A cached StateInfo wins; the remote call is made only when none is cached. A
        // RemoteException is rethrown as DorsazoServerNotReadyException with its message.
        if (screenCache != null) {
            // A cached StateInfo always yields "bind" or "unbind", because setBindState accepts no
            // other value and the field starts as "unbind".
            StateInfo stateInfo = screenCache.getStatusInfo();
            if (stateInfo != null) {
                return stateInfo.getBindState();
            }
        }

        try {
            return screenClient.getScreenBindStatus();
        } catch (RemoteException e) {
            throw new NetCoreException.DorsazoServerNotReadyException(e.getMessage());
        }
    }

    /**
     * Returns "" when there is no client or it is not connected, and null when the remote call
     * throws, so callers must handle both values.
     */
    public String getScreenInfoStr() {
        if (screenClient == null) {
            Log.d(TAG, "[ScreenManager][getScreenInfoStr] screenClient is null,abort...");
            return "";
        }
        // 2 means the client is connected
        if (screenClient.getConnectStatus() != 2) {
            Log.d(TAG, "[ScreenManager][getScreenInfoStr] screenClient not connected,abort...");
            return "";
        }
        try {
            return screenClient.getScreenInfoStr();
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.d(TAG, "[ScreenManager][getScreenInfoStr] RemoteException: " + e.getMessage());
        }
        return null;
    }

    /**
     * This and the accessors below read ScreenCache directly, with no remote call.
     */
    public String getScreenKey() {
        return screenCache.getScreenKey();
    }

    public String getScreenId() {
        return screenCache.getScreenId();
    }

    public ScreenInfo getScreenInfo() {
        return screenCache.getScreenInfo();
    }

    public ShopInfo getShopInfo() {
        return screenCache.getShopInfo();
    }

    public DisplayInfo getDisplayInfo() {
        return screenCache.getDisplayInfo();
    }

    public ConfigInfo getConfigInfo() {
        return screenCache.getConfigInfo();
    }

    /**
     * Returns the same cached StateInfo that getScreenBindStatus checks first.
     */
    public StateInfo getStateInfo() {
        return screenCache.getStatusInfo();
    }

    public PinCard getPincarInfo() {
        return screenCache.getPinCard();
    }

    /**
     * Runs on the Looper given to setiScreenCallback. Returning false lets Handler.handleMessage
     * run as well, and for this plain Handler that does nothing.
     */
    Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only the FLAG_SCREEN_INFO_STR_CHANGE branch uses this first read; every other branch
            // reads the callback again.
            IScreenCallback screenCallback = ScreenManager.this.getiScreenCallback();
            switch (msg.what) {
                case FLAG_ONCONNECT:
                    screenCallback = ScreenManager.this.getiScreenCallback();
                    if (screenCallback != null) {
                        screenCallback.onConnect();
                    }
                    break;
                case FLAG_SCREEN_KEY_CHANGE:
                    screenCallback = ScreenManager.this.getiScreenCallback();
                    if (screenCallback != null) {
                        screenCallback.onScreenKeyChange();
                    }
                    break;
                case FLAG_SCREEN_INFO_CHANGE:
                    screenCallback = ScreenManager.this.getiScreenCallback();
                    if (screenCallback != null) {
                        screenCallback.onBaseScreenInfoChange();
                    }
                    break;
                case FLAG_DISPLAY_INFO_CHANGE:
                    screenCallback = ScreenManager.this.getiScreenCallback();
                    if (screenCallback != null) {
                        screenCallback.onDisplayInfoChange();
                    }
                    break;
                case FLAG_CONFIG_INFO_CHANGE:
                    screenCallback = ScreenManager.this.getiScreenCallback();
                    if (screenCallback != null) {
                        screenCallback.onConfigInfoChange();
                    }
                    break;
                case FLAG_SHOP_INFO_CHANGE:
                    screenCallback = ScreenManager.this.getiScreenCallback();
                    if (screenCallback != null) {
                        screenCallback.onShopInfoChange();
                    }
                    break;
                case FLAG_PINCARD_INFO_CHANGE:
                    screenCallback = ScreenManager.this.getiScreenCallback();
                    if (screenCallback != null) {
                        screenCallback.onPincardInfoChange();
                    }
                    break;
                case FLAG_STATUS_INFO_CHANGE:
                    screenCallback = ScreenManager.this.getiScreenCallback();
                    Log.d(TAG, "[ScreenManager][FLAG_STATUS_INFO_CHANGE] screenCallback: " + screenCallback);
                    if (screenCallback != null) {
                        Log.d(TAG, "[ScreenManager][FLAG_STATUS_INFO_CHANGE] reday call onStatusInfoChange() ");
                        screenCallback.onStatusInfoChange();
                    }
                    break;
                case FLAG_SCREEN_VERIFY_CODE_CHANGE:
                    screenCallback = ScreenManager.this.getiScreenCallback();
                    // Both a cleared callback and a message without a code are skipped.
                    if (screenCallback != null && msg.obj != null) {
                        Log.d(TAG, "[ScreenManager][FLAG_SCREEN_VERIFY_CODE_CHANGE] reday call onStatusInfoChange() ");
                        String screenVerifyCode = (String) msg.obj;
                        screenCallback.onScreenVerifyCodeChange(screenVerifyCode);
                    }
                    break;
                case FLAG_SCREEN_INFO_STR_CHANGE:
                    Log.d(TAG, "[ScreenManager][FLAG_SCREEN_INFO_STR_CHANGE] reday call onScreenInfoStrChange() screenCallback: " + screenCallback);
                    if (screenCallback != null) {
                        screenCallback.onScreenInfoStrChange();
                    }
                    break;
            }
            return false;
        }
    };
}
