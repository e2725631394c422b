/*
 * Task that turns a Bundle of configuration values into a ConfigInfo and hands it to
 * ScreenCache.saveConfigInfo. doWork returns without saving when either the cache or the bundle is
 * null, so parse always receives a non-null bundle from it. Keys missing from the bundle fall back
 * to the Bundle defaults: false for flags, 0 for numbers and null for strings.
 */
package com.pritanor.thread;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.pritanor.JsonUtil;
import com.pritanor.screen.ConfigInfo;
import com.pritanor.screen.ScreenCache;

public class SaveConfigInfoTask implements ITask {

	private ScreenCache screenCache;
	private Bundle bundle;
	private Context mContext;

	public SaveConfigInfoTask(ScreenCache screenCache, Bundle bundle) {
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
		ConfigInfo configInfo = parse(bundle);
		// 保存
		screenCache.saveConfigInfo(configInfo);
	}

	private ConfigInfo parse(Bundle bundle) {

		if (bundle == null) {
			return null;
		}
		// Each flag is read with getBoolean, so an absent key is stored as false and cannot be
		// told apart from an explicit false.
		ConfigInfo configInfo = new ConfigInfo();
		boolean autoStart = bundle.getBoolean("auto_start");
		boolean runLevel = bundle.getBoolean("run_level");
		boolean powerOff = bundle.getBoolean("power_off");
		boolean screenAttribute = bundle.getBoolean("screen_atribute");
		boolean statusReport = bundle.getBoolean("status_report");
		boolean screenSnap = bundle.getBoolean("screen_snap");

		configInfo.autoStart = autoStart;
		configInfo.runLevel = runLevel;
		configInfo.powerOff = powerOff;
		configInfo.screenAattribute = screenAttribute;
		configInfo.statusReport = statusReport;
		configInfo.screenSnap = screenSnap;

		// 字符串转换为JSONArray
		String reverse_degrees = bundle.getString("reverse_degrees");
		// A null or empty string leaves reverseDegrees null instead of an empty array; any other
		// text is handed to JsonUtil for conversion.
		if (!TextUtils.isEmpty(reverse_degrees)) {
			configInfo.reverseDegrees = JsonUtil
					.convertStrJsonArray(reverse_degrees);
		} else {
			configInfo.reverseDegrees = null;
		}
		// Absent int keys read as 0, so a bundle without min_volume and max_volume stores both
		// limits as 0.
		int minVolume = bundle.getInt("min_volume");
		int maxVolume = bundle.getInt("max_volume");
		int brightness = bundle.getInt("brightness");
		int saturation = bundle.getInt("saturation");
		int contrast = bundle.getInt("contrast");

		// setting
		configInfo.minVolume = minVolume;
		configInfo.maxVolume = maxVolume;
		configInfo.brightness = brightness;
		configInfo.saturation = saturation;
		configInfo.contrast = contrast;

		// Times and policies are copied as raw strings with no parsing or checking, and a missing
		// key stores null.
		String power_on_tm = bundle.getString("power_on_tm");
		String power_off_tm = bundle.getString("power_off_tm");
		String holidays_control = bundle.getString("holidays_control");
		String on_off_policy = bundle.getString("on_off_policy");
		String cs_update_policy = bundle.getString("cs_update_policy");

		configInfo.power_on_tm = power_on_tm;
		configInfo.power_off_tm = power_off_tm;
		configInfo.holidays_control = holidays_control;
		configInfo.on_off_policy = on_off_policy;
		configInfo.cs_update_policy = cs_update_policy;

		return configInfo;
	}

	@Override
	public void cancel() {

	}

	@Override
	public int getPriority() {

		// Returns the shared ITask.priority value of 5.
		return ITask.priority;
	}

}
