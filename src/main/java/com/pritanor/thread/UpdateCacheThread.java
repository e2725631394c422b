/*
 * Named worker thread that runs a Looper over its own WorkQueue. postTask queues a task and wakes
 * the looper, and release stops the looper, clears the queue and interrupts the thread.
 */
package com.pritanor.thread;

public class UpdateCacheThread extends Thread {

	private Looper mLooper;
	private WorkQueue workQueue = new WorkQueue();

	public UpdateCacheThread() {

		super();
		setName("upload-thread");
		mLooper = new Looper(workQueue);

	}

	@Override
	public void run() {

		super.run();

		mLooper.start();
	}

	/*
	 * 发送任务
	 */
	public void postTask(ITask task) {

		if (null != task) {

			workQueue.addQueue(task);

			synchronized (mLooper) {

				mLooper.notify();
			}
		}

	}

	/*
	 * 退出线程
	 */
	public void release() {

		if (mLooper != null) {

			mLooper.stop();
		}

		if (workQueue != null) {

			workQueue.removeAll();
		}

		interrupt();
	}

}
