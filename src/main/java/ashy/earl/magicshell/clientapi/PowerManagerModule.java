/*
 * Forwards reboot, shutdown and crash requests to a remote power module reached through a binder
 * looked up under the name "power". One shared instance is fetched lazily from the client with
 * double-checked locking on a volatile field. Every request method follows the same pattern and
 * returns false both when no module is bound and when the remote call throws RemoteException.
 */
package ashy.earl.magicshell.clientapi;

import android.os.IBinder;
import android.os.RemoteException;

import ashy.earl.magicshell.module.IPowerManagerModule;

/**
 * Power management.
 *
 */
public class PowerManagerModule extends ClientModule<IPowerManagerModule> {
    private static volatile PowerManagerModule sSelf;

    public static PowerManagerModule get() {
        PowerManagerModule that = sSelf;
        // Fast path: once the field is set, callers return without taking the class lock.
        if (that != null) return that;
        synchronized (PowerManagerModule.class) {
            // Re-checked under the lock so concurrent first callers fetch and publish the module
            // only once.
            if (sSelf == null) {
                sSelf = (PowerManagerModule)
                    MagicShellClient.get().getModule("power");
            }
            return sSelf;
        }
    }

    /*package*/ PowerManagerModule() {
        // This name must match the one used in get(), or get() would look up a different module.
        super("power");
    }

    @Override
    protected IPowerManagerModule asInterfaceLocked(IBinder binder) {
        return IPowerManagerModule.Stub.asInterface(binder);
    }

    /**
     * Reboot the device.
     */
    public boolean reboot(boolean confirm, String reason, boolean wait) {
        // Reading the field once into a local keeps the null check and the call on the same
        // reference if the field changes concurrently.
        IPowerManagerModule module = mModule;
        if (module == null) {
            logError("reboot", "service not available!", null);
            return false;
        }

        try {
            return module.reboot(confirm, reason, wait);
        } catch (RemoteException re) {
            logError("reboot", null, re);
            return false;
        }
    }

    /**
     * Shutdown the device.
     */
    public boolean shutdown(boolean confirm, boolean wait) {
        IPowerManagerModule module = mModule;
        if (module == null) {
            logError("shutdown", "service not available!", null);
            return false;
        }

        try {
            return module.shutdown(confirm, wait);
        } catch (RemoteException re) {
            logError("shutdown", null, re);
            return false;
        }
    }

    /**
     * Shutdown the device. The reason is not passed on to the service.
     */
    public boolean shutdown(boolean confirm, String reason, boolean wait) {
        IPowerManagerModule module = mModule;
        if (module == null) {
            logError("shutdown", "service not available!", null);
            return false;
        }

        try {
            return module.shutdown(confirm, wait);
        } catch (RemoteException re) {
            logError("shutdown", null, re);
            return false;
        }
    }

    public boolean crash(String message) {
        IPowerManagerModule module = mModule;
        if (module == null) {
            logError("crash", "service not available!", null);
            return false;
        }

        try {
            // A false here means the remote side reported failure, which callers cannot tell apart
            // from an unavailable service.
            return module.crash(message);
        } catch (RemoteException re) {
            logError("crash", null, re);
            return false;
        }
    }
}
