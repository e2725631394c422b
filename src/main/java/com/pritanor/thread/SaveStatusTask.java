/*
 * Task that copies state strings, the content version and two report status values from a Bundle
 * into a StateInfo and saves it with ScreenCache.saveStateInfo. It returns early when the cache or
 * the bundle is null.
 */
package com.pritanor.thread;

import android.os.Bundle;

import com.pritanor.screen.ScreenCache;
import com.pritanor.screen.StateInfo;

public class SaveStatusTask implements ITask {

	private ScreenCache screenCache;
	private Bundle bundle;

	public SaveStatusTask(ScreenCache screenCache, Bundle bundle) {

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
		StateInfo stateInfo = parse(bundle);

		// 保存
		if (stateInfo != null) {

			screenCache.saveStateInfo(stateInfo);
		}

	}

	private StateInfo parse(Bundle bundle) {

		if (bundle == null) {
			return null;
		}
		StateInfo stateInfo = new StateInfo();

		// Every state value arrives as a string, so a missing key stores null through the setter.
		String bindState = bundle.getString("bindState");
		String sgState = bundle.getString("sgState");
		String playState = bundle.getString("playState");
		String linkmoveState = bundle.getString("linkmoveState");
		String runLevel = bundle.getString("runLevel");
		String contentVersion = bundle.getString("contentVersion");
		// pub_cs_status is the only int read here and defaults to 0 when absent, while rpt_status
		// stays a string.
		int pub_cs_status = bundle.getInt("pub_cs_status");
		String rpt_status = bundle.getString("rpt_status");

		stateInfo.setBindState(bindState);
		stateInfo.setSgState(sgState);
		stateInfo.setPlayState(playState);
		stateInfo.setLinkmoveState(linkmoveState);
		stateInfo.setRunLevel(runLevel);
		stateInfo.contentVersion = contentVersion;
		stateInfo.pub_cs_status = pub_cs_status;
		stateInfo.rpt_status = rpt_status;

		return stateInfo;
	}

	@Override
	public void cancel() {

	}

	@Override
	public int getPriority() {

		// Priority 0, lower than the shared ITask.priority of 5.
		return 0;
	}

}
