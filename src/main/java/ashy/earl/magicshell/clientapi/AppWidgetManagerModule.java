/*
 * Binds app widget ids to provider components through the shell service's "app-widget" module. The
 * two public overloads both end in one private method, which checks that MagicShellClient reports
 * version 15 or higher, then checks that the module is present, and then makes the remote bind
 * call. Any failure is logged and returned as false.
 */
package ashy.earl.magicshell.clientapi;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import ashy.earl.magicshell.module.IAppWidgetManagerModule;

/**
 * @see IAppWidgetManagerModule
 */
public class AppWidgetManagerModule extends ClientModule<IAppWidgetManagerModule> {

    private static volatile AppWidgetManagerModule sSelf;

    /* package */ AppWidgetManagerModule() {
        super("app-widget");
    }

    /**
     * Lazily fetches and caches the "app-widget" module; a null result is not cached, so the next
     * call tries again.
     */
    public static AppWidgetManagerModule get() {
        AppWidgetManagerModule self = sSelf;
        if (self != null) {
            return self;
        }

        synchronized (AppWidgetManagerModule.class) {
            if (sSelf == null) {
                sSelf = (AppWidgetManagerModule) MagicShellClient.get().getModule(
                        "app-widget");
            }
            return sSelf;
        }
    }

    @Override
    protected IAppWidgetManagerModule asInterfaceLocked(IBinder module) {
        return IAppWidgetManagerModule.Stub.asInterface(module);
    }

    /**
     * see {@code AppWidgetManager#bindAppWidgetId(int, ComponentName)}
     *
     * @hide reason wait for future
     */
    public boolean bindAppWidgetId(int appWidgetId, ComponentName provider) {
        // Delegates with null options, so both overloads take the same checked path.
        return bindAppWidgetId(appWidgetId, provider, null);
    }

    /**
     * see {@code AppWidgetManager#bindAppWidgetId(int, ComponentName, Bundle)}
     *
     * @hide reason wait for future
     */
    public boolean bindAppWidgetId(int appWidgetId, ComponentName provider, Bundle options) {
        return bindAppWidgetIdIfAllowed(appWidgetId, provider, options);
    }

    private boolean bindAppWidgetIdIfAllowed(int appWidgetId, ComponentName provider, Bundle options) {
        // Unlike the other modules, the version is checked before the module, so an old service
        // fails with the version message even when the module is missing.
        if (!checkModuleVersion("bindAppWidgetIdIfAllowed", 15))return false;

        final IAppWidgetManagerModule module = mModule;
        if (module == null) {
            logError("bindAppWidgetIdIfAllowed", SERVICE_NOT_AVAILABLE, null);
            return false;
        }

        try {
            // The first and third remote parameters are always null and 0 here; only the id,
            // provider and options come from the caller.
            return module.bindAppWidgetId(null, appWidgetId, 0, provider, options);
        } catch (RemoteException e) {
            logError("bindAppWidgetIdIfAllowed", null, e);
            return false;
        }
    }
}
