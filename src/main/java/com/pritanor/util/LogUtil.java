/*
 * Static logging helpers that write to the Android log under the tag "netcore", each message
 * prefixed by the package name in brackets; debug messages appear only when logDebug is true.
 */
package com.pritanor.util;

import android.text.TextUtils;
import android.util.Log;

public class LogUtil {
	public static boolean logDebug;
	public static String pkgName = "";
	public static String logPrefix = "[" + pkgName + "] ";

	public static void setPkgName(String packageName) {
		pkgName = packageName;
		// The prefix must be rebuilt here because its initial value is computed only once, at
		// class load, from the empty default name.
		logPrefix = "[" + pkgName + "] ";
	}

	public static void LOGD(final String tag) {
		if (TextUtils.isEmpty(tag)) {
			return;
		}
		if (logDebug) {
			Log.d("netcore", logPrefix + tag);
		}
	}

	public static void LOGI(final String tag) {
		if (TextUtils.isEmpty(tag)) {
			return;
		}
		Log.i("netcore", logPrefix + tag);
	}

	public static void LOGE(final String tag) {
		if (TextUtils.isEmpty(tag)) {
			return;
		}
		Log.e("netcore", logPrefix + tag);
	}
}
