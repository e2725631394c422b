/*
 * Task that builds a PinCard from the bundle's pin number, expiry, type and service function and
 * saves it through ScreenCache.savePinCard. It skips everything when the cache or the bundle is
 * null.
 */
package com.pritanor.thread;

import android.os.Bundle;

import com.pritanor.screen.PinCard;
import com.pritanor.screen.ScreenCache;

public class SavePincardTask implements ITask {

	private ScreenCache screenCache;
	private Bundle bundle;

	public SavePincardTask(ScreenCache screenCache, Bundle bundle) {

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

		PinCard pc = parse(bundle);

		if (pc != null) {

			screenCache.savePinCard(pc);
		}

	}

	private PinCard parse(Bundle bundle) {

		if (bundle == null) {
			return null;
		}

		PinCard pc = new PinCard();
		String pin_no = bundle.getString("pin_no");
		// The expiry is read as a long, and a missing key gives 0.
		long pin_expire_tm = bundle.getLong("pin_expire_tm");
		int pin_type = bundle.getInt("pin_type");
		String pin_service_func = bundle.getString("pin_service_func");
		pc.pin_no = pin_no;
		pc.pin_expire_tm = pin_expire_tm;
		pc.pin_type = pin_type;
		pc.pin_service_func = pin_service_func;
		return pc;
	}

	@Override
	public void cancel() {

	}

	@Override
	public int getPriority() {

		// Reports 0 rather than the shared ITask.priority of 5.
		return 0;
	}

}
