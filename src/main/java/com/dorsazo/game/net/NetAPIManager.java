/*
 * Holds the process-wide NetCore, client info, UI-thread handler and executor, and submits API
 * objects to that executor. Each request is given these shared objects just before it executes.
 * Results return as handler messages, which UIHandler turns into calls on the API object, and the
 * API object then notifies its listener on the main thread.
 */
package com.dorsazo.game.net;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.pritanor.NetCore;
import com.pritanor.NetCoreClientInfo;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class NetAPIManager {
    static boolean sDebug;

    static final String TAG = "NetAPI";

    private static final int CORE_POOL_SIZE = 5;
    private static final int MAXIMUM_POOL_SIZE = 128;
    private static final int KEEP_ALIVE = 1;

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
        }
    };

    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(10);

    private static NetAPIManager sSelf;

    private NetCore mNetCore;
    private NetCoreClientInfo mClientInfo;
    private UIHandler mHandler;
    private Executor mExecutorService;

    /**
     * The thread name must contain "main" because the UIHandler created here binds to the current
     * thread's looper, and every callback is delivered there.
     */
    private NetAPIManager(Context context) {
        if (!Thread.currentThread().getName().contains("main")) {
            throw new UnsupportedOperationException("NetAPIManager must be init in UI thread.");
        }

        mHandler = new UIHandler();

        mNetCore = NetCore.getInstance(context, true);
        mClientInfo = new NetCoreClientInfo(context);

        // Before HONEYCOMB a private pool is used, with 5 core threads, at most 128 threads, idle
        // extra threads kept for 1 second, and a queue of 10. Threads beyond the core 5 start only
        // once the queue is full. A task arriving while 128 threads run and 10 tasks wait is
        // rejected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mExecutorService = AsyncTask.THREAD_POOL_EXECUTOR;
        } else {
            mExecutorService = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
                    TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);
        }
    }

    /**
     * Creates the single instance on the first call, and the context is ignored on later calls.
     */
    public static NetAPIManager getInstance(Context context) {
        if (sSelf == null) {
            sSelf = new NetAPIManager(context);
        }

        return sSelf;
    }

    public NetCore getNetCore() {
        return mNetCore;
    }

    /**
     * When set, the API classes log every lifecycle step whatever the log level of the "NetAPI"
     * tag.
     */
    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    /**
     * A null api is ignored. Otherwise the api gets the shared objects and runs asynchronously, so
     * this call returns at once.
     */
    public <Result> void requestAPI(NetAPIBase<Result> api, NetAPIListener<Result> apiListener) {
        if (api == null) {
            return;
        }

        api.configAPI(mNetCore, apiListener, mHandler, mClientInfo);
        mExecutorService.execute(api);
    }

    public void multiRequestAPI(MultiRequest multiRequest, NetAPIListener<Object> apiListener) {
        if (multiRequest == null) {
            return;
        }
        multiRequest.configAPI(mNetCore, apiListener, mHandler, mClientInfo);
        mExecutorService.execute(multiRequest);
    }

    /**
     * Pairs an api with its progress values so that both fit in one Message.obj.
     */
    static class ProgressObj {
        private NetAPIBase<?> api;
        private Object[] progress;

        public ProgressObj(NetAPIBase<?> api, Object... progress) {
            this.api = api;
            this.progress = progress;
        }
    }

    static class UIHandler extends Handler {
        public static final int MSG_SUCCEED = 0;
        public static final int MSG_FAILED = 1;
        public static final int MSG_START = 2;
        public static final int MSG_PROGRESS = 3;

        /**
         * Runs on the main thread, and unknown message codes are ignored.
         */
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_SUCCEED: {
                    NetAPIBase<?> api = (NetAPIBase<?>) message.obj;
                    if (api == null) {
                        return;
                    }
                    api.invokeSucceed();
                    break;
                }
                case MSG_FAILED: {
                    NetAPIBase<?> api = (NetAPIBase<?>) message.obj;
                    if (api == null) {
                        return;
                    }
                    api.invokeFailed();
                    break;
                }
                case MSG_START: {
                    NetAPIBase<?> api = (NetAPIBase<?>) message.obj;
                    if (api == null) {
                        return;
                    }
                    api.invokeStart();
                    break;
                }
                case MSG_PROGRESS: {
                    ProgressObj progressObj = (ProgressObj) message.obj;
                    if (progressObj.api == null) {
                        return;
                    }
                    progressObj.api.invokeProgress(progressObj.progress);
                    break;
                }
            }
        }
    }
}
