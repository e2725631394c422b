/*
 * Lazily created process-wide holder that starts three background threads on first use: an
 * UpdateCacheThread whose looper runs posted tasks, an Android HandlerThread and a
 * NetCoreConnectCheckThread. getInstance uses double-checked locking on a volatile field, so
 * concurrent first calls build only one instance. release stops the threads and clears the
 * singleton, so a later getInstance starts a fresh set.
 */
package com.pritanor.thread;

import android.os.HandlerThread;

import com.pritanor.NetcoreConnect.NetCoreConnectCheckThread;
import com.pritanor.util.LogUtil;

public class ThreadManager {

	/**
	 * Volatile, so a thread reading it outside the lock sees a fully constructed instance.
	 */
	private static volatile ThreadManager threadManager;

	private HandlerThread handlerThread;
	// 缓存操作线程
	private UpdateCacheThread mUpdataCacheThread = null;
	
	//网络检测线程 
	private NetCoreConnectCheckThread netCoreConnectCheckThread;

	private ThreadManager() {
		LogUtil.LOGI("[ThreadManager]<init>");
		mUpdataCacheThread = new UpdateCacheThread();
		mUpdataCacheThread.start();
        initHandlerThread();
		netCoreConnectCheckThread = new  NetCoreConnectCheckThread();
		netCoreConnectCheckThread.start();
	}

	public static ThreadManager getInstance() {
		// Reading into a local lets the fast path return with a single volatile read.
		ThreadManager instance = threadManager;
		if (instance != null) {
			return instance;
		}

		synchronized (ThreadManager.class) {
			if (threadManager == null) {
				threadManager = new ThreadManager();
			}
			return threadManager;
		}
	}

	/*
	 * HandlerThread
	 * */
	private void initHandlerThread() {

		handlerThread = new HandlerThread("HandlerThread");
		handlerThread.start();
	}
	/*
	 * UpdateCacheThread 
	 * */
	public UpdateCacheThread getUpdateCacheThread() {

		return mUpdataCacheThread;
	}
	/*
	 * HandlerThread
	 * */
	public HandlerThread getHandlerThread() {

		return handlerThread;
	}
	
	public NetCoreConnectCheckThread getNetCoreConnectCheckThread(){
		return netCoreConnectCheckThread;
	}

	/*
	 * release
	 * */
	public void release() {

		LogUtil.LOGI("[ThreadManager] [release]");
		if (null != mUpdataCacheThread) {

			// 退出线程
			mUpdataCacheThread.release();
			mUpdataCacheThread = null;
		}

		// 退出HandlerThread
		if (null != handlerThread) {

			// quitSafely lets messages that are already due run before the thread's looper exits.
			handlerThread.quitSafely();
		}
		
		if (netCoreConnectCheckThread != null) {

		    netCoreConnectCheckThread.release();

		    netCoreConnectCheckThread = null;

        }
		// Clearing under the class lock keeps this in step with the locked creation path in
		// getInstance.
		synchronized (ThreadManager.class) {
			if (null != threadManager) {
				threadManager = null;
			}
		}
	}
}
