/*
 * Abstract task base that adds public priority, running-flag and action fields; getPriority is
 * left to subclasses.
 */
package com.pritanor.thread;

public abstract class BasicTask implements ITask{
	
	public int priority = 5;
	
    public boolean isRunning = true;
    
    public String action;
    
    /*
     *  执行任务
     * */
    abstract public void doWork();
    
    /*
     *  取消任务
     * */
    abstract public void cancel();
    
}
