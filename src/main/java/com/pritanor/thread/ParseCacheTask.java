/*
 * Runs a ScreenCache parse with parse status set to 1 before and 2 after; a null cache makes it a
 * no-op, and if parceCache throws, the status stays at 1.
 */
package com.pritanor.thread;

import com.pritanor.screen.ScreenCache;

/*
 * 解析缓存数据
 * */
public class ParseCacheTask implements ITask {

	private ScreenCache screenCache;

	public ParseCacheTask(ScreenCache screenCache) {
		this.screenCache = screenCache;
	}

	@Override
	public void doWork() {

		if (screenCache == null) {

			return;
		}
		// 设置缓存正在解析
		screenCache.setParseCacheStatus(1);
		// 解析缓存
		screenCache.parceCache();
		// 设置缓存解析完成
		screenCache.setParseCacheStatus(2);

	}

	@Override
	public void cancel() {

	}

	@Override
	public int getPriority() {
		return ITask.priority;
	}

}
