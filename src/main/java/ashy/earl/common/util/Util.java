/*
 * Helpers tied to the Android process: a guard that throws unless the caller runs on the main
 * looper's thread, and a lookup of this process's name through ActivityManager that falls back to
 * the package name.
 */
package ashy.earl.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.os.Process;

import ashy.earl.common.app.App;

public class Util {

    public static void throwIfNotMainThread() {
        // Compares loopers rather than checking for any looper, so a background thread that has
        // prepared its own Looper still fails the check.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called on the main thread, current is:"
                    + Thread.currentThread());
        }
    }

    /**
     * The name of this process as the system lists it; the package name when it is not listed.
     */
    public static String currentProcessName() {
        Context context = App.getAppContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid() && info.processName != null) return info.processName;
            }
        }
        return context.getPackageName();
    }
}
