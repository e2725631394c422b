/*
 * Base class for each named client module. setServiceLocked receives the shell service, fetches
 * the binder registered under the module's name and converts it through the subclass's
 * asInterfaceLocked into mModule, which the subclass methods then read. It also supplies shared
 * error logging, which is silent unless sEnableDebug is set, and a version gate based on
 * MagicShellClient's reported version.
 */
package ashy.earl.magicshell.clientapi;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import ashy.earl.common.util.L;
import ashy.earl.magicshell.IMagicShellService;

public abstract class ClientModule<I extends IInterface> {

    public static final String SERVICE_NOT_AVAILABLE = "service not available!";
    public static final String VERSION_TOO_LOW = "service module version too low, require version:";

    /* package */ static boolean sEnableDebug;

    private final String mName;
    private IMagicShellService mService;
    protected I mModule;

    boolean used = false;

    /* package */final void setServiceLocked(IMagicShellService context) {
        mService = context;
        // A null service clears the module, so every subclass call then reports
        // SERVICE_NOT_AVAILABLE.
        if (mService == null) {
            mModule = null;
        } else {
            try {
                // If the service has no module under this name, mModule is cleared and
                // onServiceChangeLocked is still called.
                final IBinder binder = mService.getModule(mName);
                // A missing binder leaves mModule null, while a RemoteException leaves the
                // previous mModule in place.
                mModule = binder == null ? null : asInterfaceLocked(binder);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Runs whether or not the lookup succeeded, so subclasses are notified of every service
        // change, including a null one.
        onServiceChangeLocked(context);
    }

    protected ClientModule(String name) {
        mName = name;
    }

    /* package */ void initLocked(Context context) {
    }

    /* package */ void destory() {
    }

    protected abstract I asInterfaceLocked(IBinder module);

    protected void onServiceChangeLocked(IMagicShellService context) {
    }

    /**
     * This tests the service, not the module, so it can return true while mModule is null because
     * the service has no module under this name.
     */
    public synchronized boolean isAvailable() {
        return mService != null;
    }

    protected void logError(String method, String error, Throwable t) {
        if (sEnableDebug) {
            // The message combines the module name, the method and the error; for a remote failure
            // the error argument is null and the Throwable carries the detail.
            L.d("ShellClient", t, "%s - %s error - %s", mName, method, error);
        }
    }

    /**
     * Compares against the client-wide version, not a per-module one: with version 10 and require
     * 11 it logs "...require version:11" and returns false.
     */
    protected boolean checkModuleVersion(String method, int require) {
        int version = MagicShellClient.get().getVersion();
        if (version >= require) {
            return true;
        }
        logError(method, VERSION_TOO_LOW + require, null);
        return false;
    }
}
