/*
 * A first-in, first-out queue of ITask objects, with every access synchronized on the instance;
 * getTask takes tasks from the head and records the last one taken, which getCurrentTask returns.
 */
package com.pritanor.thread;

import java.util.LinkedList;

public class WorkQueue {
	// 当前任务
	private ITask currentTask = null;

	// 任务链表
	private LinkedList<ITask> mQueue = null;

	public WorkQueue() {
		mQueue = new LinkedList<ITask>();
	}

	/** 添加任务到链表尾部 */
	public synchronized void addQueue(ITask task) {
		if (task != null) {
			mQueue.add(task);
		}
	}

	/** 从链表头部去除任务，链表为空时返回 null */
	public synchronized ITask getTask() {
		try {
			// On an empty list removeFirst throws NoSuchElementException, which is caught so null
			// is returned, and currentTask keeps its previous value.
			currentTask = mQueue.removeFirst();
		} catch (Exception e) {
			return null;
		}
		return currentTask;
	}

	/** 链表是否为空 */
	public synchronized boolean isEmpty() {
		return mQueue.isEmpty();
	}

	/** 从链表删除任务 */
	public synchronized void remove(ITask task) {
		if (task != null) {
			mQueue.remove(task);
		}
	}

	/** 清空链表 */
	public synchronized void removeAll() {
		mQueue.clear();
	}

	public synchronized ITask getCurrentTask() {
		return currentTask;
	}

}
