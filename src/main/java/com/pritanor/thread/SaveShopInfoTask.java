/*
 * Task that copies shop identity and contact values from a Bundle into a ShopInfo and saves it
 * through ScreenCache.saveShopInfo. Each reason to abort is logged under the ScreenManager tag.
 * The cache and the bundle are checked first, so parse only sees a non-null bundle, and the
 * shopInfo-null branch is not reached from doWork.
 */
package com.pritanor.thread;

import android.os.Bundle;
import android.util.Log;

import com.pritanor.screen.ScreenCache;
import com.pritanor.screen.ShopInfo;

public class SaveShopInfoTask implements ITask {

	private ScreenCache screenCache;
	private Bundle bundle;

	public SaveShopInfoTask(ScreenCache screenCache, Bundle bundle) {

		this.screenCache = screenCache;

		this.bundle = bundle;
	}

	@Override
	public void doWork() {

		Log.d("ScreenManager", "[SaveShopInfoTask][doWork]");
		if (screenCache == null) {

			Log.e("ScreenManager",
					"[SaveShopInfoTask][doWork] screenCache is null, abort...");

			return;
		}

		if (bundle == null) {

			Log.e("ScreenManager",
					"[SaveShopInfoTask][doWork] bundle is null, abort...");
			return;
		}

		ShopInfo shopInfo = parse(bundle);
		if (shopInfo != null) {
			screenCache.saveShopInfo(shopInfo);
		} else {
			Log.e("ScreenManager",
					"[SaveShopInfoTask][doWork] shopInfo is null, abort...");
		}
	}

	private ShopInfo parse(Bundle bundle) {

		if (bundle == null) {
			return null;
		}

		ShopInfo shopInfo = new ShopInfo();

		// A missing shopId reads as 0 and missing strings as null; no field is validated before it
		// is saved.
		long shopId = bundle.getLong("shopId");

		String contactEmail = bundle.getString("contactEmail");

		String shopPhonenumber = bundle.getString("shopPhonenumber");

		String contactUsername = bundle.getString("contactUsername");

		String logo = bundle.getString("logo");

		String address = bundle.getString("address");

		String shopName = bundle.getString("shopName");

		shopInfo.shopId = shopId;
		shopInfo.contactEmail = contactEmail;
		shopInfo.shopPhonenumber = shopPhonenumber;
		shopInfo.contactUsername = contactUsername;
		shopInfo.logo = logo;
		shopInfo.address = address;
		shopInfo.shopName = shopName;

		return shopInfo;
	}

	@Override
	public void cancel() {

	}

	@Override
	public int getPriority() {

		// Reports priority 0 rather than ITask.priority.
		return 0;
	}

}
