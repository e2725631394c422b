/*
 * Task that copies display size, ratio, status and rotation values from a Bundle into a new
 * DisplayInfo and stores it through ScreenCache.saveDisplayInfo. It does nothing when the cache or
 * the bundle is null, so parse only ever sees a non-null bundle.
 */
package com.pritanor.thread;

import android.os.Bundle;

import com.pritanor.screen.DisplayInfo;
import com.pritanor.screen.ScreenCache;

/*
 * 保存屏幕信息
 */
public class SaveDisplayInfoTask implements ITask {

	private ScreenCache screenCache;
	private Bundle bundle;

	public SaveDisplayInfoTask(ScreenCache screenCache, Bundle bundle) {

		this.screenCache = screenCache;
		this.bundle = bundle;
	}

	@Override
	public void doWork() {

		if (screenCache == null) {
			return;
		}

		if (bundle == null) {
			return;
		}
		// 解析
		DisplayInfo displayInfo = parse(bundle);
		// 保存
		screenCache.saveDisplayInfo(displayInfo);

	}

	private DisplayInfo parse(Bundle bundle) {

		if (bundle == null) {
			return null;
		}

		DisplayInfo displayInfo = new DisplayInfo();

		// No defaults are passed, so a missing width, height, status or rotation reads as 0, and a
		// missing screenratio reads as null.
		int width = bundle.getInt("width");
		int height = bundle.getInt("height");

		String screenratio = bundle.getString("screenratio");
		int status = bundle.getInt("status");
		int physical_rotate = bundle.getInt("physical_rotate");
		int reverse_rotate = bundle.getInt("reverse_rotate");

		displayInfo.width = width;
		displayInfo.height = height;
		displayInfo.screenratio = screenratio;
		displayInfo.setStatus(status);
		displayInfo.setPhysical_rotate(physical_rotate);
		displayInfo.setReverse_rotate(reverse_rotate);
		return displayInfo;
	}

	@Override
	public void cancel() {

	}

	@Override
	public int getPriority() {

		return ITask.priority;
	}

}
