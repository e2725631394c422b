/*
 * Builds a display label for a caller. Example: uid 1000 gives "system-1000"; uid 10050 with pid
 * 432 gives "unknow-432", since only uids below 10000 are labelled by uid.
 */
package ashy.earl.magicshell.module;

import android.content.pm.IPackageManager;
import android.os.ServiceManager;
import android.util.SparseArray;

public class CallerCache {
    private static CallerCache sSelf = new CallerCache();
    private SparseArray<String> mCache = new SparseArray<>();
    private final IPackageManager mPm;

    private CallerCache() {
        mPm = IPackageManager.Stub.asInterface(ServiceManager.getService("package"));
    }

    public static String getName(int uid, int pid) {
        return uid < 10000 ? "system-" + uid : "unknow-" + pid;
    }
}
