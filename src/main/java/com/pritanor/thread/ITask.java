/*
 * Contract for work items run by the looper; the priority field is an implicit public static final
 * constant of 5.
 */
package com.pritanor.thread;

public interface ITask {
	
    /*
     *  具体任务执行
     * */
	void doWork();
	
    /*
     * 获取任务优先级 
     * */
	int getPriority();
	
    /*
     * 取消任务 
     * */
	void cancel();
	
	
	int priority = 5;
}
