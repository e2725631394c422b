/*
 * Runs AsyncTask objects on a fixed-size thread pool owned by a process-wide singleton, and can
 * send their callbacks back to the main thread. postRun stamps each task with the UI-callback flag
 * and the shared handler, then submits it. AsyncTask.run then sends start, success or failure
 * messages, and CallbackInUiThreadHandle turns them into calls on that same task. release shuts
 * the pool down and drops the singleton, so a held reference to the old manager throws on postRun.
 */
package com.pritanor.async;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步业务管理器(多线程)
 */
public class AsyncManager {

	/**
	 * Volatile so that a release on one thread is seen by postRun on another thread.
	 */
	private volatile boolean mIsShutdown = false;
	private ExecutorService mExecutorService;
	private Handler mHandle;
	private static AsyncManager SELF;

	private AsyncManager(int concurrent) {
		mExecutorService = Executors.newFixedThreadPool(concurrent);
		mHandle = new CallbackInUiThreadHandle();
	}

	/**
	 * 获取异步业务管理实例
	 * 
	 * @param concurrent 线程池大小
	 * @return
	 */
	public static AsyncManager getInstance(int concurrent) {
		// The pool size is fixed by the first call after creation or release; for example,
		// getInstance(4) followed by getInstance(8) still gives a pool of 4 threads.
		if (SELF == null) {
			SELF = new AsyncManager(concurrent);
			SELF.mIsShutdown = false;
		}
		return SELF;
	}

	/**
	 * 释放当前实例，调用 {@link #getInstance(int)} 可获得新的实例
	 */
	public static void release() {
		SELF.mIsShutdown = true;
		SELF.mExecutorService.shutdownNow();
		SELF.mHandle = null;
		SELF = null;
	}

	/**
	 * 提交异步任务
	 * 
	 * @param task
	 */
	public void postRun(AsyncTask<?> task) {
		postRun(true, task);
	}

	/**
	 * 提交异步任务
	 * 
	 * @param isResultInUiThread 是否在主线程回调结果
	 * @param task 异步任务
	 */
	public void postRun(boolean isResultInUiThread, AsyncTask<?> task) {
		if (mIsShutdown) {
			throw new UnsupportedOperationException("AsyncManager is released, please use getInstance() get a new instance!!!");
		}
		task.setResultInUiThread(isResultInUiThread);
		task.setCallbackHandle(mHandle);
		mExecutorService.submit(task);
	}

	/**
	 * 切回UI线程输出结果和异常处理
	 */
	static class CallbackInUiThreadHandle extends Handler {
		final static int MSG_SUCCEED = 0x0;
		final static int MSG_FAILED = 0x1;
		final static int MSG_START = 0x2;

		CallbackInUiThreadHandle() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			AsyncTask task = null;
			if (msg.obj != null) {
				task = (AsyncTask<?>) msg.obj;
			}
			switch (msg.what) {
				case MSG_START:
					task.onStart();
					break;
				case MSG_SUCCEED:
					task.onSucceed(task.getResult());
					task.clear();
					break;
				case MSG_FAILED:
					task.onFailed(task.getException());
					task.clear();
					break;
				default:
					break;
			}
		}
	}

}
