/*
 * Base class for work run by AsyncManager: subclasses implement onExecute and override the
 * callback hooks. In direct mode, run calls the hooks on the worker thread. When results are
 * wanted on the UI thread, run instead parks the result or exception in fields and messages the
 * handler, which reads them back and then calls clear.
 */
package com.pritanor.async;

import android.os.Handler;

public abstract class AsyncTask<Result> implements Runnable {
	private Result mResult;
	private Exception mException;
	private Handler mCallbackHandle;
	private boolean mResultInUiThread;

	/* default */void setResultInUiThread(boolean resultInUiThread) {
		this.mResultInUiThread = resultInUiThread;
	}

	/* default */void setCallbackHandle(Handler msgHandle) {
		this.mCallbackHandle = msgHandle;
	}

	/* default */Result getResult() {
		return mResult;
	}

	/* default */Exception getException() {
		return mException;
	}

	void clear() {
		this.mResult = null;
		this.mException = null;
		this.mCallbackHandle = null;
	}

	public AsyncTask() {

	}

	public void onSucceed(Result result) {
		// for sub class to implement
	}

	public void onFailed(Exception ex) {
		// for sub class to implement
	}

	public void onStart() {
		// for sub class to implement
	}

	public void onProgress(Object... o) {
		// for sub class to implement
	}

	/**
	 * Uses the handler that postRun sets and that run's finally clears, so progress can only be
	 * posted while onExecute runs; onProgress then runs on the handler's thread.
	 */
	public void postProgress(final Object... o) {
		mCallbackHandle.post(new Runnable() {
			@Override
			public void run() {
				onProgress(o);
			}
		});
	}

	public abstract Result onExecute() throws Exception;

	@Override
	public final void run() {
		if (mResultInUiThread) {
			mCallbackHandle.obtainMessage(AsyncManager.CallbackInUiThreadHandle.MSG_START, this).sendToTarget();
		} else {
			onStart();
		}
		try {
			Result result = onExecute();
			if (mResultInUiThread) {
				mResult = result;
				mCallbackHandle.obtainMessage(AsyncManager.CallbackInUiThreadHandle.MSG_SUCCEED, this).sendToTarget();
			} else {
				onSucceed(result);
			}
		} catch (Exception ex) {
			if (mResultInUiThread) {
				mException = ex;
				mCallbackHandle.obtainMessage(AsyncManager.CallbackInUiThreadHandle.MSG_FAILED, this).sendToTarget();
			} else {
				onFailed(ex);
				mResult = null;
				mException = null;
			}
		} finally {
			mCallbackHandle = null;
		}
	}
}
