/*
 * Runs a Looper over a private WorkQueue on its own named thread: run starts the looper, postTask
 * queues a task and then notifies any thread waiting on the looper's monitor, and release stops
 * the looper, empties the queue and interrupts the thread.
 */
package com.pritanor.NetcoreConnect;

import com.pritanor.thread.ITask;
import com.pritanor.thread.Looper;
import com.pritanor.thread.WorkQueue;

/**
 * thread running the connect check tasks
 */
public class NetCoreConnectCheckThread extends Thread {

    private WorkQueue workQueue = new WorkQueue();
    private Looper mLooper;

    public NetCoreConnectCheckThread() {
        this.mLooper = new Looper(workQueue);
        this.setName("netcore-connect-check-thread");
    }

    /**
     * start
     */
    @Override
    public void run() {
        super.run();
        mLooper.start();
    }

    /**
     * add task and wake up thread
     *
     * @param task
     */
    public void postTask(ITask task) {
        if (task == null) {
            return;
        }

        workQueue.addQueue(task);
        // Java's notify needs the caller to hold the looper's monitor, otherwise it throws
        // IllegalMonitorStateException, so the queue add comes first and the wake-up happens under
        // the lock.
        synchronized (mLooper) {
            mLooper.notify();
        }
    }

    /**
     * release resource
     */
    public void release() {

        if (mLooper != null) {
            mLooper.stop();
        }

        if (workQueue != null) {
            workQueue.removeAll();
        }

        this.interrupt();
    }
}
