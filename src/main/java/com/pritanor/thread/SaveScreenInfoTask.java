/*
 * Task that maps screen identity fields from a Bundle into a ScreenInfo and saves it with
 * ScreenCache.saveScreenInfo. It returns early on a null cache or bundle. Once the bundle is
 * non-null, parse returns an object, so the later null check does not skip the save when called
 * from doWork.
 */
package com.pritanor.thread;

import android.os.Bundle;

import com.pritanor.screen.ScreenCache;
import com.pritanor.screen.ScreenInfo;

/*
 * 保存Screen信息
 * */
public class SaveScreenInfoTask implements ITask {

	private ScreenCache screenCache;
	private Bundle bundle;

	public SaveScreenInfoTask(ScreenCache screenCache, Bundle bundle) {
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
		ScreenInfo screenInfo = parse(bundle);
		// 保存
		if (screenInfo != null) {

			screenCache.saveScreenInfo(screenInfo);
		}
	}

	private ScreenInfo parse(Bundle bundle) {

		if (bundle == null) {
			return null;
		}

		ScreenInfo screenInfo = new ScreenInfo();
		// The Bundle keys carry a screen_ prefix, but they map to unprefixed ScreenInfo fields
		// such as name, label and id.
		String screen_name = bundle.getString("screen_name");
		String screen_label = bundle.getString("screen_label");
		// Ids are read as longs and level as an int, so missing keys give 0, while missing string
		// keys give null.
		long screen_id = bundle.getLong("screen_id");
		String screen_key = bundle.getString("screen_key");
		String screen_type = bundle.getString("screen_type");
		long device_uid = bundle.getLong("device_uid");
		long bind_user_id = bundle.getLong("bind_user_id");
		String use_pattern = bundle.getString("use_pattern");
		int level = bundle.getInt("level");
		screenInfo.name = screen_name;
		screenInfo.id = screen_id;
		screenInfo.label = screen_label;
		screenInfo.key = screen_key;
		screenInfo.type = screen_type;
		screenInfo.device_uid = device_uid;
		screenInfo.bind_user_id = bind_user_id;
		screenInfo.setUse_pattern(use_pattern);
		screenInfo.level = level;
		return screenInfo;
	}

	@Override
	public void cancel() {

	}

	@Override
	public int getPriority() {

		return ITask.priority;
	}

}
