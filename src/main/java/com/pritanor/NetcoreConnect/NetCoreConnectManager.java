/*
 * Singleton that keeps the connection service running and stores what the service reports.
 * Construction posts a first check task to the check thread, and each task schedules the next
 * check three minutes later through the handler's FLAG_CHECK_CONNECT message. The listener given
 * to MEntry forwards each callback to NetCore's listener. On connect, disconnect or error it wakes
 * threads waiting on NetCore's lock, and it turns token, basic-info and server-node changes into
 * UpdataTokenTask jobs on the update-cache thread. When the thread manager or cache thread is
 * missing, the values are wrapped in a TokenInfo, BaseInfo or ServerNodeInfo message and retried
 * one second later on the handler thread.
 */
package com.pritanor.NetcoreConnect;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.dorsazo.server.client.IConnectListener;
import com.dorsazo.server.client.MEntry;
import com.pritanor.Globle;
import com.pritanor.NetCore;
import com.pritanor.NetCoreCache;
import com.pritanor.NetCoreConnectListener;
import com.pritanor.thread.ThreadManager;
import com.pritanor.thread.UpdataTokenTask;
import com.pritanor.thread.UpdateCacheThread;
import com.pritanor.util.LogUtil;

/**
 * netcore connect manager
 */
public class NetCoreConnectManager {

    /**
     * Message codes read by MHandler: FLAG_CHECK_CONNECT reruns checkConnect, and the other three
     * replay a deferred save using the values held in msg.obj.
     */
    public static final int FLAG_CHECK_CONNECT = 0x1001;
    public static final int FLAG_SAVE_TOKEN_INFO = 0x1002;
    public static final int FLAG_SAVE_BASE_INFO = 0x1003;
    public static final int FLAG_SAVE_SERVER_NODE = 0x1004;

    /**
     * 3 * 60 * 1000 = 180000 ms, so checks repeat every three minutes.
     */
    public static final int CHECK_CONNECT_DURATION = 3 * 60 * 1000;

    /**
     * volatile so the unlocked fast path in getInstance sees a fully built instance; MHandler is
     * static and reaches the manager only through this field, so messages handled after release
     * has cleared it do nothing.
     */
    private static volatile NetCoreConnectManager SELF;
    /**
     * Stays null until initMHandler finds a live HandlerThread looper, and release sets it back to
     * null; every delayed method copies it to a local and gives up when it is null.
     */
    private MHandler mHandler;
    /**
     * Zero-length array used only as the monitor in getThreadManager.
     */
    private byte[] lock = new byte[0];
    private NetCoreCache mCache;
    private ThreadManager threadManager;
    private boolean isRelease = false;
    private NetCore netCore;
    /**
     * Monitor taken from NetCore.getmLock; it stays null until setNetCore receives a non-null
     * NetCore, and until then the listener skips its notifications.
     */
    private byte[] netcore_lock = null;

    /**
     * connect listener from core
     */
    IConnectListener MConnectListener = new IConnectListener() {

        // Forwards first and then queues the save, so NetCore's listener sees new tokens even when
        // caching is deferred; the save runs on this instance even after release has cleared SELF.
        @Override
        public void onTokenChange(String access_token, String chat_token, String userId) {

            LogUtil.LOGI("[NetCoreConnectManager][MConnectListener][onTokenChange]");

            if (SELF != null && SELF.netCore != null) {
                NetCoreConnectListener mNetCoreConnectListener = SELF.netCore.getNetCoreConnectListener();
                if (mNetCoreConnectListener != null) {
                    mNetCoreConnectListener.onTokenChange(access_token, chat_token, userId);
                }
            }

            saveTokenInfo(access_token, chat_token, userId);
        }

        @Override
        public void onServerNodeChange(Bundle bundle) {

            LogUtil.LOGI("[NetCoreConnectManager] [MConnectListener] [onServerNodeChange] ");

            if (SELF != null && SELF.netCore != null) {
                NetCoreConnectListener mNetCoreConnectListener = SELF.netCore.getNetCoreConnectListener();
                if (mNetCoreConnectListener != null) {
                    mNetCoreConnectListener.onServerNodeChange(bundle);
                }
            }

            // Bundle.getString returns null for a missing key, and that null is passed on to the
            // save unchanged.
            String env_en_name = bundle.getString("env_en_name");
            String env_cn_name = bundle.getString("env_cn_name");
            String node_tags = bundle.getString("node_tags");

            saveServerNode(env_en_name, env_cn_name, node_tags);
        }

        @Override
        public void onServerError(int errorCode) {

            LogUtil.LOGI("[NetCoreConnectManager][onServerError] errorCode : " + errorCode);

            // Unlike the other callbacks, an error is not forwarded to NetCore's listener; it only
            // wakes the waiters.
            if (netcore_lock != null) {

                // notifyAll must hold the monitor; it wakes every thread waiting on NetCore's
                // lock, so they resume once the server reports an error, connect or disconnect.
                synchronized (netcore_lock) {
                    LogUtil.LOGI("[NetCoreConnectManager][onServerError] ready notify");
                    netcore_lock.notifyAll();
                }
            }
        }

        @Override
        public void onConnect() {

            LogUtil.LOGI("[NetCoreConnectManager][MConnectListener][onConnect]");

            if (SELF != null && SELF.netCore != null) {
                NetCoreConnectListener mNetCoreConnectListener = SELF.netCore.getNetCoreConnectListener();
                if (mNetCoreConnectListener != null) {
                    mNetCoreConnectListener.onConnect();
                }
            }

            if (netcore_lock != null) {

                synchronized (netcore_lock) {
                    LogUtil.LOGI("[NetCoreConnectManager][onConnect] ready notify");
                    netcore_lock.notifyAll();
                }
            }
        }

        @Override
        public void onDisconnect() {

            LogUtil.LOGI("[NetCoreConnectManager][MConnectListener][onDisconnect]");

            if (SELF != null && SELF.netCore != null) {
                NetCoreConnectListener mNetCoreConnectListener = SELF.netCore.getNetCoreConnectListener();
                if (mNetCoreConnectListener != null) {
                    mNetCoreConnectListener.onDisconnect();
                }
            }

            if (netcore_lock != null) {

                synchronized (netcore_lock) {
                    LogUtil.LOGI("[NetCoreConnectManager][onDisconnect] ready notify");
                    netcore_lock.notifyAll();
                }
            }
        }

        @Override
        public void onBasicInfoChange(String did, String api_key) {

            LogUtil.LOGI("[NetCoreConnectManager] [MConnectListener] [onBasicInfoChange] ");

            if (SELF != null && SELF.netCore != null) {
                NetCoreConnectListener mNetCoreConnectListener = SELF.netCore.getNetCoreConnectListener();
                if (mNetCoreConnectListener != null) {
                    mNetCoreConnectListener.onBasicInfoChange(did, api_key);
                }
            }

            saveBaseInfo(did, api_key);
        }
    };

    /**
     * constructor
     */
    private NetCoreConnectManager() {
        this.mCache = NetCoreCache.getInstance(Globle.context);
        this.threadManager = ThreadManager.getInstance();
        // The handler is created before the first check is posted because every check ends by
        // scheduling the next one through checkConnectDelay, which returns silently when mHandler
        // is null.
        initMHandler();
        // The posted task calls getInstance on the check thread; SELF is still null while this
        // constructor runs inside getInstance's lock, so that call blocks on the class lock until
        // the instance has been stored.
        checkConnect();
    }

    /**
     * get instance
     *
     * @return
     */
    public static NetCoreConnectManager getInstance() {

        // Double-checked locking: the fast path reads the volatile field without a lock, and the
        // check is repeated inside the class lock so racing threads build only one instance.
        if (SELF != null) {
            return SELF;
        }

        synchronized (NetCoreConnectManager.class) {

            if (SELF == null) {
                SELF = new NetCoreConnectManager();
            }
        }

        return SELF;
    }

    /**
     * set netcore
     *
     * @param netCore
     */
    public void setNetCore(NetCore netCore) {
        this.netCore = netCore;

        if (this.netCore != null) {
            // The lock is captured once, so a later call with null leaves the previously captured
            // lock in place.
            this.netcore_lock = this.netCore.getmLock();
        }
    }

    /**
     * check connect
     */
    public void checkConnect() {

        ThreadManager thread = getThreadManager();

        if (thread == null) {
            LogUtil.LOGE("[NetCoreConnectManager][checkConnect] threadManager is null, abort...");
            return;
        }

        NetCoreConnectCheckThread netCoreConnectCheckThread = thread.getNetCoreConnectCheckThread();

        if (netCoreConnectCheckThread != null) {
            // Each call queues a new check task, and that task schedules the next check itself.
            netCoreConnectCheckThread.postTask(new NetcoreConnectCheckTask());
        } else {
            LogUtil.LOGE("[NetCoreConnectManager][checkConnect] netCoreConnectCheckThread is null, abort...");
        }
        return;
    }

    /**
     * delay check connect
     *
     * @param duration millisecond
     */
    public void checkConnectDelay(long duration) {

        MHandler handler = mHandler;
        if (handler == null) {
            return;
        }

        // A zero or negative duration runs the check at once on the caller's thread; e.g. 0 calls
        // checkConnect directly, while 180000 posts FLAG_CHECK_CONNECT three minutes out.
        if (duration < 1) {
            // re check immediately
            checkConnect();
            return;
        }

        handler.sendEmptyMessageDelayed(FLAG_CHECK_CONNECT, duration);
    }

    /**
     * release connect service
     */
    public void release() {
        // Clearing mHandler makes every later delayed save or check return early; messages already
        // queued still reach MHandler but find SELF null once the step below has run.
        this.isRelease = true;
        this.mHandler = null;
        MEntry.getInstance(Globle.context).stopService();

        synchronized (NetCoreConnectManager.class) {
            // Cleared under the class lock so it cannot interleave with construction in
            // getInstance; a later getInstance builds a new manager, which posts a fresh check.
            SELF = null;
        }
    }

    /**
     * get connect listener from core
     *
     * @return
     */
    public IConnectListener getMConnectListener() {
        return MConnectListener;
    }

    /**
     * save token info
     *
     * @param auth_token the token for netcore auth
     * @param chat_token the chat token
     * @param userId     the user id
     */
    private void saveTokenInfo(String auth_token, String chat_token, String userId) {

        ThreadManager threadManager = getThreadManager();

        if (threadManager == null) {
            // retry later
            LogUtil.LOGE("[NetCoreConnectManager][saveTokenInfo] threadManager is null, retry later...");
            // The retry needs mHandler; if that is null too, the values are dropped with only a
            // log line.
            saveTokenInfoDelay(auth_token, chat_token, userId, 1000);
            return;
        }

        UpdateCacheThread updateCacheThread = threadManager.getUpdateCacheThread();

        if (updateCacheThread != null) {
            // task type 2: auth tokens
            UpdataTokenTask task = new UpdataTokenTask(mCache, 2);
            task.setAuth(auth_token, chat_token, userId);
            updateCacheThread.postTask(task);
        } else {
            // retry later
            LogUtil.LOGE("[NetCoreConnectManager][saveTokenInfo] updateCacheThread is null, retry later...");

            // Rebuilds the handler when the handler thread is available so the retry below is not
            // lost; if it is still unavailable, mHandler stays null and the retry is dropped.
            if (mHandler == null) {
                LogUtil.LOGI("[NetCoreConnectManager][saveTokenInfo] mHandler is null, ready init...");
                initMHandler();
            }

            // With a handler present, this repeats every 1000 ms through FLAG_SAVE_TOKEN_INFO
            // until the cache thread exists or mHandler becomes null.
            saveTokenInfoDelay(auth_token, chat_token, userId, 1000);
        }
    }

    /**
     * save token info delay
     *
     * @param auth_token token for netcore auth
     * @param chat_token the chat token
     * @param userId     the user id
     * @param delay      ms
     */
    private void saveTokenInfoDelay(String auth_token, String chat_token, String userId, long delay) {

        MHandler handler = mHandler;
        if (handler == null) {
            LogUtil.LOGI("[NetCoreConnectManager][saveTokenInfoDelay] mHandler is null, abort...");
            return;
        }

        TokenInfo info = new TokenInfo();
        info.auth_token = auth_token;
        info.chat_token = chat_token;
        info.userId = userId;
        // obtainMessage takes a pooled Message bound to this handler; the three strings travel in
        // one TokenInfo because a Message carries a single obj.
        Message msg = handler.obtainMessage();
        msg.what = FLAG_SAVE_TOKEN_INFO;
        msg.obj = info;
        handler.sendMessageDelayed(msg, delay);
    }

    /**
     * save base info (did & api_key)
     *
     * @param did     device id
     * @param api_key apikey
     */
    private void saveBaseInfo(String did, String api_key) {

        ThreadManager threadManager = getThreadManager();

        if (threadManager == null) {
            // retry later
            LogUtil.LOGE("[NetCoreConnectManager][saveBaseInfo] threadManager is null, retry later...");
            saveBaseInfoDelay(did, api_key, 1000);
            return;
        }

        UpdateCacheThread updateCacheThread = threadManager.getUpdateCacheThread();

        if (updateCacheThread != null) {
            // task type 1: basic info
            UpdataTokenTask task = new UpdataTokenTask(mCache, 1);
            task.setBasicInfo(did, api_key);
            updateCacheThread.postTask(task);
        } else {
            // retry later
            LogUtil.LOGE("[NetCoreConnectManager][saveBaseInfo] updateCacheThread is null, retry later...");

            // The same handler rebuild as in saveTokenInfo, so the one-second retry has somewhere
            // to go.
            if (mHandler == null) {
                initMHandler();
            }

            saveBaseInfoDelay(did, api_key, 1000);
        }
    }

    /**
     * save base info delay
     *
     * @param did     device id
     * @param api_key api key
     * @param delay   ms
     */
    private void saveBaseInfoDelay(String did, String api_key, long delay) {

        MHandler handler = mHandler;
        if (handler == null) {
            LogUtil.LOGI("[NetCoreConnectManager][saveTokenInfoDelay] mHandler is null, abort...");
            return;
        }

        BaseInfo info = new BaseInfo();
        info.did = did;
        info.api_key = api_key;
        Message msg = handler.obtainMessage();
        msg.what = FLAG_SAVE_BASE_INFO;
        msg.obj = info;
        handler.sendMessageDelayed(msg, delay);
    }

    /**
     * save server node
     *
     * @param env_en_name
     * @param env_cn_name
     * @param node_tags
     */
    private void saveServerNode(String env_en_name, String env_cn_name, String node_tags) {

        ThreadManager threadManager = getThreadManager();

        if (threadManager == null) {

            LogUtil.LOGE("[NetCoreConnectManager] [saveServerNode] threadManager null, retry later....");
            saveServerNodeDelay(env_en_name, env_cn_name, node_tags, 1000);
            return;
        }

        // Unlike the other saves, this one fetches a missing cache again before retrying, so the
        // next attempt one second later can use it.
        if (mCache == null) {

            LogUtil.LOGE("[NetCoreConnectManager] [saveServerNode] mCache null, retry later....");
            mCache = NetCoreCache.getInstance(Globle.context);
            saveServerNodeDelay(env_en_name, env_cn_name, node_tags, 1000);
            return;
        }

        UpdateCacheThread updateCacheThread = threadManager.getUpdateCacheThread();
        if (updateCacheThread != null) {
            // task type 3: server nodes
            UpdataTokenTask task = new UpdataTokenTask(mCache, 3);
            task.setServerNodes(env_en_name, env_cn_name, node_tags);

            // The env listener is read when the task is built; without a NetCore the task gets a
            // null listener.
            if (netCore != null) {
                task.setEnvListener(netCore.getEnvListener());
            } else {
                task.setEnvListener(null);
            }

            updateCacheThread.postTask(task);
        } else {
            // retry later
            LogUtil.LOGE("[NetCoreConnectManager] [saveServerNode] thread null, retry later....");
            saveServerNodeDelay(env_en_name, env_cn_name, node_tags, 1000);
        }
    }

    /**
     * save server node delay
     *
     * @param env_en_name
     * @param env_cn_name
     * @param node_tags
     * @param delay       ms
     */
    private void saveServerNodeDelay(String env_en_name, String env_cn_name, String node_tags, long delay) {

        MHandler handler = mHandler;
        if (handler == null) {
            LogUtil.LOGI("[NetCoreConnectManager][saveServerNodeDelay] mHandler is null, abort...");
            return;
        }

        ServerNodeInfo info = new ServerNodeInfo();
        info.env_cn_name = env_cn_name;
        info.env_en_name = env_en_name;
        info.node_tags = node_tags;

        Message msg = handler.obtainMessage();
        msg.what = FLAG_SAVE_SERVER_NODE;
        msg.obj = info;
        handler.sendMessageDelayed(msg, delay);
    }

    /**
     * init mHandler on looper thread
     */
    private void initMHandler() {

        // Reads the field directly instead of calling getThreadManager, so threadManager must
        // already be set, as the constructor does before calling this.
        HandlerThread handlerThread = threadManager.getHandlerThread();

        if (handlerThread != null) {

            Looper looper = handlerThread.getLooper();

            // HandlerThread.getLooper returns null when the thread is not alive; in that case
            // mHandler keeps its previous value.
            if (looper != null) {
                mHandler = new MHandler(looper);
            }
        }
    }

    /**
     * get thread manager
     *
     * @return
     */
    private ThreadManager getThreadManager() {

        // If the field is null it is fetched again; the unlocked first read lets several threads
        // enter, and the lock only orders their assignments.
        if (threadManager != null) {
            return threadManager;
        }

        synchronized (lock) {

            threadManager = ThreadManager.getInstance();
        }

        return threadManager;
    }

    /**
     * handler
     */
    static class MHandler extends Handler {

        /**
         * The class is static, so it holds no manager reference; all work goes through SELF on the
         * looper's thread.
         */
        public MHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case FLAG_CHECK_CONNECT:

                    // After release SELF is null, so a pending check ends the periodic chain.
                    if (SELF != null) {
                        SELF.checkConnect();
                    }
                    break;
                case FLAG_SAVE_TOKEN_INFO:
                    // save token info delay
                    if (msg.obj == null) {
                        return;
                    }

                    TokenInfo info = (TokenInfo) msg.obj;

                    if (SELF != null) {
                        SELF.saveTokenInfo(info.auth_token, info.chat_token, info.userId);
                    }
                    break;
                case FLAG_SAVE_BASE_INFO:

                    if (msg.obj == null) {
                        return;
                    }

                    BaseInfo base_info = (BaseInfo) msg.obj;

                    if (SELF != null) {
                        SELF.saveBaseInfo(base_info.did, base_info.api_key);
                    }
                    break;
                case FLAG_SAVE_SERVER_NODE:

                    if (msg.obj == null) {
                        return;
                    }

                    ServerNodeInfo node_info = (ServerNodeInfo) msg.obj;

                    if (SELF != null) {
                        SELF.saveServerNode(node_info.env_en_name, node_info.env_cn_name, node_info.node_tags);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * token data info
     */
    static class TokenInfo {
        /**
         * Holder for deferred saveTokenInfo retries, filled by saveTokenInfoDelay and read back in
         * MHandler.
         */
        public String auth_token;
        public String chat_token;
        public String userId;
    }

    /**
     * base info
     */
    static class BaseInfo {
        /**
         * Holder for deferred saveBaseInfo retries, carried in Message.obj.
         */
        public String did;
        public String api_key;
    }

    /**
     * server node info
     */
    static class ServerNodeInfo {
        /**
         * Holder for deferred saveServerNode retries, carried in Message.obj.
         */
        public String env_en_name;
        public String env_cn_name;
        public String node_tags;
    }
}
