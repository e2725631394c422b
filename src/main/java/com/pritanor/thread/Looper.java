package com.pritanor.thread;

import android.util.Log;

/*
 * 消息队列
 * 
 * */
public class Looper {

	private final static String TAG = "Looper";
	
    private WorkQueue mWorkQueue;
    
    private boolean mIsRunning = true;
    
    public Looper(WorkQueue workQueue) {
        super();
        
        if (workQueue != null) {
        	
            mWorkQueue = workQueue;
            
        } else {
        	
            mWorkQueue = new WorkQueue();
            
        }
    }
    
    /*
     * 开始逻辑 
     * */
    private void looping() {
        
        // Runs on the thread that called start(). When the queue is empty, the thread waits on
        // this Looper until postTask or stop() notifies it. The queue and the running flag are
        // checked again under the lock, so a notify sent before wait() begins is not lost.
        while (mIsRunning) {
        	
            ITask currentTask = mWorkQueue.getTask();
            
            if (null == currentTask) {
            	
                synchronized (this) {
                	
                    try {
                        if (mIsRunning && mWorkQueue.isEmpty())
                            wait();
                    } catch (InterruptedException e) {
                       
                    	Log.d(TAG, "[Looper][looping]InterruptedException");
                        
                        if (!mIsRunning) {
                            
                            break;
                            
                        }
                    }
                    
                }
                
            } else {
            	
                // Checked again after dequeuing, so a task taken after stop() is dropped instead
                // of run.
                if (!mIsRunning) {
                    
                    break;
                }

                currentTask.doWork();
            }
        }
    }
    
    /*
     * 开始任务 
     * */
    public void start() {
    	
        // start() does not return until the loop ends.
        mIsRunning = true;
        
        looping();
    }

    /*
     * 停止任务
     * */
    public void stop() {
        
    	Log.d(TAG, "[Looper][stop]");
        mIsRunning = false;
        
        // Only the task the queue reports as current is cancelled. Queued tasks are left in place.
        ITask task = mWorkQueue.getCurrentTask();
        
        if (task != null) {
            
            try {
            	
                task.cancel();
                
            } catch(Exception e) {
            	
                Log.d(TAG, "[Looper][stop] Exception : " + e.getMessage());
            }
        }
        
        synchronized (this) {
            
            // Wakes the looper thread if it waits on an empty queue; it then sees mIsRunning false.
            notifyAll();
        }
    }
    
    public boolean getIsRunning(){
    	return  mIsRunning;
    }
    
}
