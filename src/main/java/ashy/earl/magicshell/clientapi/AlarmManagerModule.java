/*
 * Lets clients set the system wall clock and default time zone through the shell service's "alarm"
 * module. get() caches the module that MagicShellClient provides, and each setter forwards to the
 * remote interface, returning false when the module is missing or the remote call throws.
 */
package ashy.earl.magicshell.clientapi;

import android.os.IBinder;
import android.os.RemoteException;

import ashy.earl.magicshell.module.IAlarmManagerModule;

/**
 * @see IAlarmManagerModule
 */
public class AlarmManagerModule extends ClientModule<IAlarmManagerModule> {

    private static volatile AlarmManagerModule sSelf;

    /* package */ AlarmManagerModule() {
        super("alarm");
    }

    /**
     * Same double-checked lookup as the other modules: a volatile read first, then a locked check
     * that stores MagicShellClient's module for the name "alarm".
     */
    public static AlarmManagerModule get() {
        AlarmManagerModule self = sSelf;
        if (self != null) {
            return self;
        }

        synchronized (AlarmManagerModule.class) {
            if (sSelf == null) {
                sSelf = (AlarmManagerModule) MagicShellClient.get().getModule(
                        "alarm");
            }
            return sSelf;
        }
    }

    @Override
    protected IAlarmManagerModule asInterfaceLocked(IBinder module) {
        return IAlarmManagerModule.Stub.asInterface(module);
    }

    /**
     * Set the system wall clock time.
     *
     * @param millis time in milliseconds since the Epoch
     */
    public boolean setTime(long millis) {
        // Copied to a local so the null check and the call see one reference even if the service
        // is swapped meanwhile.
        final IAlarmManagerModule module = mModule;
        if (module == null) {
            logError("setTime", SERVICE_NOT_AVAILABLE, null);
            return false;
        }

        try {
            // The millisecond value is passed through unchanged and the remote result becomes the
            // return value; no range checking happens on this side.
            return module.setTime(millis);
        } catch (RemoteException e) {
            logError("setTime", null, e);
            return false;
        }
    }

    /**
     * Set the system default timezone.
     *
     * @param tz The time zone id to set
     */
    public boolean setTimeZone(String tz) {
        final IAlarmManagerModule module = mModule;
        if (module == null) {
            logError("setTimeZone", SERVICE_NOT_AVAILABLE, null);
            return false;
        }

        try {
            // The id string is forwarded as given, including null; false also covers a remote
            // failure.
            return module.setTimeZone(tz);
        } catch (RemoteException e) {
            logError("setTimeZone", null, e);
            return false;
        }
    }

}
