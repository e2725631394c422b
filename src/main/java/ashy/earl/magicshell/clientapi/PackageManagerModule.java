package ashy.earl.magicshell.clientapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import ashy.earl.common.closure.Earl;
import ashy.earl.common.closure.Method1_0;
import ashy.earl.common.closure.Method2_0;
import ashy.earl.common.closure.Method3_0;
import ashy.earl.common.closure.Method4_0;
import ashy.earl.common.closure.Params1;
import ashy.earl.common.closure.Params2;
import ashy.earl.common.closure.Params3;
import ashy.earl.common.closure.Params4;
import ashy.earl.common.task.MessageLoop;
import ashy.earl.magicshell.module.IPackageDataObserver;
import ashy.earl.magicshell.module.IPackageDeleteObserver;
import ashy.earl.magicshell.module.IPackageInstallObserver;
import ashy.earl.magicshell.module.IPackageManagerModule;

import java.util.List;

/**
 * Package operations.
 */
public class PackageManagerModule extends ClientModule<IPackageManagerModule> {
    private static volatile PackageManagerModule sSelf;

    /**
     * Double-checked lazy lookup. The unlocked read serves the common case, and the locked
     * re-check stops concurrent first callers from fetching the module twice. The cast holds only
     * while "package" is registered with a PackageManagerModule.
     */
    public static PackageManagerModule get() {
        // Read the field once, so the null check and the return see the same value.
        PackageManagerModule that = sSelf;
        if (that != null) return that;
        synchronized (PackageManagerModule.class) {
            if (sSelf == null) {
                sSelf = (PackageManagerModule)
                    MagicShellClient.get().getModule("package");
            }
            return sSelf;
        }
    }

    /*package*/ PackageManagerModule() {
        // This name must match the key used in get(), or the lookup there yields a different
        // module.
        super("package");
    }

    @Override
    protected IPackageManagerModule asInterfaceLocked(IBinder binder) {
        // Turns the raw service binder into the typed interface that every call below goes
        // through.
        return IPackageManagerModule.Stub.asInterface(binder);
    }

    /**
     * Grant a runtime permission to a package.
     * @param packageName The name of the package receiving the permission.
     * @param permission The permission to grant.
     * @param userId The userId for which the permission is to be granted.
     * @return {@code true} if success
     */
    public boolean grantRuntimePermission(String packageName,
            String permission, int userId) {
        // Read mModule once into a local, so a concurrent change cannot make it null between the
        // check and the call. Every service method here follows this pattern. A false return
        // covers an unavailable service, a remote failure and the service's own false alike.
        IPackageManagerModule module = mModule;
        if (module == null) {
            logError("grantRuntimePermission", "service not available!", null);
            return false;
        }

        try {
            return module.grantRuntimePermission(packageName, permission, userId);
        } catch (RemoteException re) {
            logError("grantRuntimePermission", null, re);
            return false;
        }
    }

    /**
     * Revoke a runtime permission that was previously granted by
     * {@link #grantRuntimePermission}.
     * @param packageName The name of the package that we are revoking
     *            runtime permission from.
     * @param permission The permission to revoke.
     * @param userId The userId for which the permission is to be revoked.
     */
    public boolean revokeRuntimePermission(String packageName,
            String permission, int userId) {
        IPackageManagerModule module = mModule;
        if (module == null) {
            logError("revokeRuntimePermission", "service not available!", null);
            return false;
        }

        try {
            return module.revokeRuntimePermission(packageName, permission, userId);
        } catch (RemoteException re) {
            logError("revokeRuntimePermission", null, re);
            return false;
        }
    }

    /**
     * Install a package. The result will be posted back to the given observer.
     *
     * @param packageURI The location of the package file to install. Only
     *            'file:' URIs are supported.
     * @param observer An observer callback to get notified when the package installation is
     *            complete. This parameter must not be null.
     * @param flags Install flags.
     * @param installerPackageName Optional identifier for the installer
     *            application
     * @param userId The user Id to install the app on.
     */
    public boolean installPackage(Uri packageURI, PackageInstallObserver observer, int flags,
            String installerPackageName, int userId) {
        return installCommon(packageURI, observer, flags, installerPackageName, userId);
    }

    private boolean installCommon(Uri packageURI, PackageInstallObserver observer, int flags,
            String installerPackageName, int userId) {
        // The scheme is checked before the service, so a non-file URI throws even when the service
        // is unavailable. For example, a content: URI fails here.
        if (!ContentResolver.SCHEME_FILE.equals(packageURI.getScheme())) {
            throw new UnsupportedOperationException("Only file:// URIs are supported");
        }

        // Only the path crosses to the service. Any other part of the URI is not passed on.
        final String originPath = packageURI.getPath();

        IPackageManagerModule module = mModule;
        if (module == null) {
            logError("installCommon", "service not available!", null);
            return false;
        }

        try {
            // Relinks the observer to its binder stub, since an earlier completion or failure
            // unlinks it. This lets one observer serve several requests in turn.
            observer.setupAgain();
            // The fifth argument is always null on this path.
            return module.installPackage(originPath, observer.getBinder(), flags,
                    installerPackageName, null, userId);
        } catch (RemoteException re) {
            logError("installCommon", null, re);
            // Unlinks the observer, so a callback that still arrives for this failed request is
            // dropped.
            observer.destroy();
            return false;
        }
    }

    /**
     * Deletes a package.
     *
     * @param packageName The name of the package to delete
     * @param observer An observer callback to get notified when
     *            the package deletion is complete. Must not be null.
     * @param flags Delete flags.
     * @param userId The user Id to delete the package for.
     */
    public boolean deletePackage(String packageName, PackageDeleteObserver observer, int flags,
            int userId) {
        IPackageManagerModule module = mModule;
        if (module == null) {
            logError("deletePackage", "service not available!", null);
            return false;
        }

        try {
            // Same relink-before-send as installCommon. The delete stub unlinks itself once
            // onPackageDeleted arrives.
            observer.setupAgain();
            return module.deletePackage(packageName, observer.getBinder(), flags, userId);
        } catch (RemoteException re) {
            logError("deletePackage", null, re);
            observer.destroy();
            return false;
        }
    }

    /**
     * Clear the user data of an application.
     *
     * @param packageName The package name of the application whose data
     *            should be cleared
     * @param observer a callback used to notify when the operation is completed.
     * @param userId The user for user data
     */
    public boolean clearApplicationUserData(String packageName, PackageDataObserver observer,
            int userId) {
        IPackageManagerModule module = mModule;
        if (module == null) {
            logError("clearApplicationUserData", "service not available!", null);
            return false;
        }

        try {
            // The data stub does not unlink after onRemoveCompleted, so the observer stays linked
            // until destroy() is called.
            observer.setupAgain();
            return module.clearApplicationUserData(packageName, observer.getBinder(), userId);
        } catch (RemoteException re) {
            logError("clearApplicationUserData", null, re);
            observer.destroy();
            return false;
        }
    }

    /**
     * Retrieve the size information for a package. The user id is not used, the
     * query is done as in {@link #getPackageSizeInfo(String, PackageStatsObserver)}.
     *
     * @param packageName The name of the package whose size information is
     *            to be retrieved
     * @param userId The user whose size information should be retrieved.
     * @param observer An observer callback to get notified when the operation
     *            is complete.
     */
    public void getPackageSizeInfo(String packageName, int userId, PackageStatsObserver observer) {
        getPackageSizeInfo(packageName, observer);
    }

    /**
     * Get package statistics including the code, data and cache size for
     * a particular package through the local package manager.
     *
     * @param packageName The name of the package.
     * @param observer An observer callback to get notified when the operation
     *            is complete. Must not be null.
     */
    public void getPackageSizeInfo(String packageName, PackageStatsObserver observer) {
        // Checked here because this path calls setupAgain and getBinder on the observer directly.
        if (observer == null) {
            throw new IllegalArgumentException("observer must not be null!");
        }

        // Goes through the app's own PackageManager, not mModule. It needs no service, and no
        // RemoteException is caught on this path.
        final PackageManager pm = MagicShellClient.appContext().getPackageManager();
        // Relink before handing out the binder, as the service-backed calls do.
        observer.setupAgain();
        pm.getPackageSizeInfo(packageName, observer.getBinder());
    }

    /**
     * Add a new preferred activity mapping to the system.
     *
     * @param filter The set of intents under which this activity will be
     *            made preferred.
     * @param match The IntentFilter match category that this preference
     *            applies to.
     * @param set The set of activities that the user was picking from when
     *            this preference was made.
     * @param activity The component name of the activity that is to be
     *            preferred.
     * @param userId The user Id to set the preferred activity for.
     */
    public boolean addPreferredActivity(IntentFilter filter, int match,
            ComponentName[] set, ComponentName activity, int userId) {
        IPackageManagerModule module = mModule;
        if (module == null) {
            logError("addPreferredActivity", "service not available!", null);
            return false;
        }

        try {
            return module.addPreferredActivity(filter, match, set, activity, userId);
        } catch (RemoteException re) {
            logError("addPreferredActivity", null, re);
            return false;
        }
    }

    /**
     * Replaces an existing preferred activity mapping to the system, and if that were not present
     * adds a new preferred activity.
     *
     * @param filter The set of intents under which this activity will be
     *            made preferred.
     * @param match The IntentFilter match category that this preference
     *            applies to.
     * @param set The set of activities that the user was picking from when
     *            this preference was made.
     * @param activity The component name of the activity that is to be
     *            preferred.
     * @param userId Supply the user id to set the preferred activity for.
     */
    public boolean replacePreferredActivity(IntentFilter filter, int match,
            ComponentName[] set, ComponentName activity, int userId) {
        IPackageManagerModule module = mModule;
        if (module == null) {
            logError("replacePreferredActivity", "service not available!", null);
            return false;
        }

        try {
            return module.replacePreferredActivity(filter, match, set, activity, userId);
        } catch (RemoteException re) {
            logError("replacePreferredActivity", null, re);
            return false;
        }
    }

    /**
     * Marks a package's uninstallation as blocked.
     * @param packageName package to block uninstallations for.
     * @param blockUninstall {@code true} if the package uninstallation should
     *            be blocked.
     *            {@code false} the package uninstallation should be allowed.
     * @param userId user to block uninstalls for.
     *
     * @return the result of the call, {@code false} if the service is not available.
     */
    public boolean setBlockUninstallForUser(String packageName, boolean blockUninstall,
            int userId) {
        IPackageManagerModule module = mModule;
        if (module == null) {
            logError("setBlockUninstallForUser", "service not available!", null);
            return false;
        }

        try {
            return module.setBlockUninstallForUser(packageName, blockUninstall, userId);
        } catch (RemoteException re) {
            logError("setBlockUninstallForUser", null, re);
            return false;
        }
    }

    /**
     * Checks if a package is blocked for uninstallation.
     *
     * @param packageName package to check.
     * @param userId user to check for.
     * @return {@code true} if package is blocked for uninstall
     */
    public boolean getBlockUninstallForUser(String packageName, int userId) {
        IPackageManagerModule module = mModule;
        if (module == null) {
            logError("getBlockUninstallForUser", "service not available!", null);
            return false;
        }

        try {
            return module.getBlockUninstallForUser(packageName, userId);
        } catch (RemoteException re) {
            logError("getBlockUninstallForUser", null, re);
            return false;
        }
    }

    /**
     * Set the enabled setting for an application.
     *
     * @param packageName The name of the package to have its
     *            enabled state changed.
     * @param newState The new enabled state for the application.
     * @param flags Optional behavior flags.
     * @param userId The user Id to enable/disable the app for.
     * @param requestingPackageName The package making the request.
     */
    public boolean setApplicationEnabledSetting(String packageName,
            int newState, int flags, int userId, String requestingPackageName) {
        IPackageManagerModule module = mModule;
        if (module == null) {
            logError("setApplicationEnabledSetting", "service not available!", null);
            return false;
        }

        try {
            return module.setApplicationEnabledSetting(packageName, newState, flags,
                    userId, requestingPackageName);
        } catch (RemoteException re) {
            logError("setApplicationEnabledSetting", null, re);
            return false;
        }
    }

    /**
     * Return the enabled setting for an application for the given user.
     *
     * @param packageName The name of the application to retrieve.
     * @param userId The user ID to retrieve the enabled setting from.
     * @return Returns the current enabled state for the application, or -1 on failure.
     */
    public int getApplicationEnabledSetting(String packageName, int userId) {
        IPackageManagerModule module = mModule;
        if (module == null) {
            logError("getApplicationEnabledSetting", "service not available!", null);
            // -1 is not one of PackageManager's enabled-state constants, so callers can tell a
            // failure from a real state.
            return -1;
        }

        try {
            return module.getApplicationEnabledSetting(packageName, userId);
        } catch (RemoteException re) {
            logError("getApplicationEnabledSetting", null, re);
            return -1;
        }
    }

    /**
     * Set the enabled setting for a package component (activity, receiver, service, provider).
     *
     * @param componentName The component to enable
     * @param newState The new enabled state for the component.
     * @param flags Optional behavior flags.
     * @param userId The user Id to enable/disable the component for.
     */
    public boolean setComponentEnabledSetting(ComponentName componentName,
            int newState, int flags, int userId) {
        IPackageManagerModule module = mModule;
        if (module == null) {
            logError("setComponentEnabledSetting", "service not available!", null);
            return false;
        }

        try {
            return module.setComponentEnabledSetting(componentName, newState, flags, userId);
        } catch (RemoteException re) {
            logError("setComponentEnabledSetting", null, re);
            return false;
        }
    }

    /**
     * Return the enabled setting for a package component (activity,
     * receiver, service, provider).
     *
     * @param componentName The component to retrieve.
     * @param userId The user ID to retrieve the enabled setting from.
     * @return Returns the current enabled state for the component, or -1 on failure.
     */
    public int getComponentEnabledSetting(ComponentName componentName, int userId) {
        IPackageManagerModule module = mModule;
        if (module == null) {
            logError("getComponentEnabledSetting", "service not available!", null);
            return -1;
        }

        try {
            return module.getComponentEnabledSetting(componentName, userId);
        } catch (RemoteException re) {
            logError("getComponentEnabledSetting", null, re);
            return -1;
        }
    }

    /**
     * Set the HOME activity that should be used by default.  This is the
     * same as calling {@link #replacePreferredActivity(IntentFilter, int, ComponentName[], ComponentName, int)}
     * with an IntentFilter Intent.CATEGORY_HOME and Intent.CATEGORY_DEFAULT.
     * @param cls The Activity class that will be started when the Home button
     * is pressed.
     */
    public boolean helperSetDefaultHome(Context context,
        Class<? extends Activity> cls) {
        // Returns false without querying anything when either argument is null.
        if (context == null || cls == null) {
            return false;
        }

        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        // Look for all matching activities
        List<ResolveInfo> resolveInfos =
                pm.queryIntentActivities(intent, 0 /* flags */);

        ComponentName eligibleCn = null;
        ComponentName[] cns = null;
        if (resolveInfos != null) {
            // The array lists every home candidate, so the preference records the full set the
            // choice was made from.
            cns = new ComponentName[resolveInfos.size()];

            final String ourPackageName = context.getPackageName();
            int index = 0;
            for (ResolveInfo info : resolveInfos) {
                cns[index] = new ComponentName(info.activityInfo.packageName,
                        info.activityInfo.name);
                // The given class of our own package becomes the preferred one
                if (ourPackageName.equals(info.activityInfo.packageName)
                        && info.activityInfo.name.equals(cls.getName())) {
                    eligibleCn = cns[index];
                }
                index++;
            }
        }

        // If cls is not among the resolved home activities, nothing is changed and false is
        // returned.
        if (cns != null && eligibleCn != null) {
            // Create the HOME filter
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_HOME);
            // The filter adds CATEGORY_DEFAULT, which the query intent lacked.
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            // Install the new HOME filter for user 0.
            return replacePreferredActivity(filter, IntentFilter.MATCH_CATEGORY_EMPTY, cns,
                    eligibleCn, 0);
        }

        return false;
    }

    /**
     * Install-result callback. Its Stub is what the service calls. The Stub forwards to this
     * object directly on the binder thread, or posts to the caller loop when there is one.
     */
    public static class PackageInstallObserver implements RemoteCallback {

        private final Stub mStub;

        public PackageInstallObserver() {
            // The loop is captured here, so callbacks go to the thread that built the observer,
            // not the one that starts the install. If the current loop is null, callbacks run on
            // the binder thread.
            mStub = new Stub(this, MessageLoop.current());
        }

        public PackageInstallObserver(MessageLoop callerLoop) {
            mStub = new Stub(this, callerLoop);
        }

        public IPackageInstallObserver getBinder() {
            return mStub;
        }

        @Override
        public void destroy() {
            // Unlinks this observer from its stub. Later remote callbacks are dropped until
            // setupAgain is called.
            mStub.destroy();
        }

        @Override
        public void setupAgain() {
            mStub.setupAgain(this);
        }

        /** Called when user prompt is required. */
        public void onUserActionRequired(Intent intent) {}

        public void onPackageInstalled(String packageName, int returnCode, String msg,
                Bundle extras) {
        }

        /**
         * Bound-method descriptor used to post onUserActionRequired onto the caller loop. run
         * unpacks the saved intent.
         */
        public static final Method1_0<PackageInstallObserver, Void, Intent>
                onUserActionRequired = new Method1_0<PackageInstallObserver, Void, Intent>
                (PackageInstallObserver.class, "onUserActionRequired") {

            @Override
            public Void run(PackageInstallObserver impl, Params1<Intent> params) {
                impl.onUserActionRequired(params.p1);
                return null;
            }
        };

        /**
         * Same for onPackageInstalled. returnCode travels boxed as Integer and is unboxed when run
         * calls the method.
         */
        public static final Method4_0<PackageInstallObserver, Void, String, Integer,
                String, Bundle> onPackageInstalled =
                new Method4_0<PackageInstallObserver, Void, String, Integer,
                String, Bundle>(PackageInstallObserver.class, "onPackageInstalled") {
            @Override
            public Void run(PackageInstallObserver impl, Params4<String, Integer, String, Bundle> params) {
                impl.onPackageInstalled(params.p1, params.p2, params.p3, params.p4);
                return null;
            }
        };

        /**
         * Binder endpoint. It holds the observer strongly until destroy. All access to mObserver
         * is synchronized on the stub, so binder and caller threads see a consistent link.
         */
        private static final class Stub extends IPackageInstallObserver.Stub {

            public Stub(PackageInstallObserver observer, MessageLoop callerLoop) {
                mObserver = observer;
                mCallerLoop = callerLoop;
            }

            private PackageInstallObserver mObserver;
            private final MessageLoop mCallerLoop;

            private synchronized void destroy() {
                mObserver = null;
            }

            private synchronized void setupAgain(PackageInstallObserver observer) {
                mObserver = observer;
            }

            @Override
            public void onUserActionRequired(final Intent intent) {
                // Snapshot under the lock and call outside it. User code then never runs while
                // holding the stub's monitor, and cannot block destroy or setupAgain.
                PackageInstallObserver currentObserver = null;
                synchronized (this) {
                    currentObserver = mObserver;
                }
                // Unlinked, so the callback is dropped silently.
                if (currentObserver == null) return;

                if (mCallerLoop == null) {
                    // Runs on the binder thread.
                    currentObserver.onUserActionRequired(intent);
                } else {
                    mCallerLoop.postTask(Earl.bind(
                        onUserActionRequired, currentObserver, intent).task());
                }
            }

            @Override
            public void onPackageInstalled(final String packageName, final int returnCode,
                    final String msg, final Bundle extras) {
                PackageInstallObserver currentObserver = null;
                synchronized (this) {
                    currentObserver = mObserver;
                }
                if (currentObserver == null) return;

                // Unlink before dispatch, so onPackageInstalled is delivered at most once per
                // setupAgain. onUserActionRequired does not unlink and may arrive several times.
                destroy();

                if (mCallerLoop == null) {
                    currentObserver.onPackageInstalled(packageName, returnCode, msg, extras);
                } else {
                    // The task holds the observer captured above, so a destroy or setupAgain that
                    // runs before the task does not stop this delivery.
                    mCallerLoop.postTask(Earl.bind(onPackageInstalled,
                            currentObserver, packageName, returnCode, msg, extras).task());
                }
            }
        }
    }


    /**
     * Observer that can get notified when the deletion of an
     * application is complete.
     * Without a caller loop it calls back on the binder thread.
     *
     */
    public static class PackageDeleteObserver implements RemoteCallback {

        private final Stub mStub;

        public PackageDeleteObserver() {
            // Captures the constructing thread's loop, as PackageInstallObserver does. If it is
            // null, callbacks run on the binder thread.
            mStub = new Stub(this, MessageLoop.current());
        }

        public PackageDeleteObserver(MessageLoop callerLoop) {
            mStub = new Stub(this, callerLoop);
        }

        public IPackageDeleteObserver getBinder() {
            return mStub;
        }

        @Override
        public void destroy() {
            mStub.destroy();
        }

        @Override
        public void setupAgain() {
            mStub.setupAgain(this);
        }

        /** Called when user prompt is required. */
        public void onUserActionRequired(Intent intent) {}

        public void onPackageDeleted(String packageName, int returnCode, String msg) {
        }

        /**
         * Bound-method descriptor for posting onUserActionRequired to the caller loop.
         */
        public static final Method1_0<PackageDeleteObserver, Void, Intent>
                onUserActionRequired = new Method1_0<PackageDeleteObserver, Void, Intent>
                (PackageDeleteObserver.class, "onUserActionRequired") {

            @Override
            public Void run(PackageDeleteObserver impl, Params1<Intent> params) {
                impl.onUserActionRequired(params.p1);
                return null;
            }
        };

        /**
         * Same for onPackageDeleted, with returnCode boxed as Integer.
         */
        public static final Method3_0<PackageDeleteObserver, Void, String, Integer,
        String> onPackageDeleted = new Method3_0<PackageDeleteObserver,
                Void, String, Integer, String>(PackageDeleteObserver.class, "onPackageDeleted") {
            @Override
            public Void run(PackageDeleteObserver impl, Params3<String, Integer, String> params) {
                impl.onPackageDeleted(params.p1, params.p2, params.p3);
                return null;
            }
        };

        /**
         * Binder endpoint. It mirrors the install stub: a synchronized link, snapshot-then-call,
         * and a null link drops callbacks.
         */
        private static final class Stub extends IPackageDeleteObserver.Stub {

            public Stub(PackageDeleteObserver observer, MessageLoop callerLoop) {
                mObserver = observer;
                mCallerLoop = callerLoop;
            }

            private PackageDeleteObserver mObserver;
            private final MessageLoop mCallerLoop;

            public synchronized void destroy() {
                mObserver = null;
            }

            private synchronized void setupAgain(PackageDeleteObserver observer) {
                mObserver = observer;
            }

            @Override
            public void onUserActionRequired(final Intent intent) throws RemoteException {
                PackageDeleteObserver currentObserver = null;
                synchronized (this) {
                    currentObserver = mObserver;
                }
                // Unlinked, so the callback is dropped silently.
                if (currentObserver == null) return;

                if (mCallerLoop == null) {
                    currentObserver.onUserActionRequired(intent);
                } else {
                    mCallerLoop.postTask(Earl.bind(
                        onUserActionRequired, currentObserver, intent).task());
                }
            }

            @Override
            public void onPackageDeleted(final String packageName, final int returnCode,
                    final String msg) throws RemoteException {
                PackageDeleteObserver currentObserver = null;
                synchronized (this) {
                    currentObserver = mObserver;
                }
                if (currentObserver == null) return;

                // Unlinks before dispatch, so onPackageDeleted is delivered at most once per
                // setupAgain.
                destroy();

                if (mCallerLoop == null) {
                    currentObserver.onPackageDeleted(packageName, returnCode, msg);
                } else {
                    // The posted task keeps the captured observer, so a later destroy does not
                    // cancel it.
                    mCallerLoop.postTask(Earl.bind(onPackageDeleted,
                            currentObserver, packageName, returnCode, msg).task());
                }
            }
        }
    }


    /**
     * callback structure for receiving information from the clear data operation.
     *
     */
    public static class PackageDataObserver implements RemoteCallback {

        private final Stub mStub;

        public PackageDataObserver() {
            // Captures the constructing thread's loop. If it is null, callbacks run on the binder
            // thread.
            mStub = new Stub(this, MessageLoop.current());
        }

        public PackageDataObserver(MessageLoop callerLoop) {
            mStub = new Stub(this, callerLoop);
        }

        public IPackageDataObserver getBinder() {
            return mStub;
        }

        @Override
        public void destroy() {
            mStub.destroy();
        }

        @Override
        public void setupAgain() {
            mStub.setupAgain(this);
        }

        public void onRemoveCompleted(String packageName, boolean succeeded) {
        }

        /**
         * Bound-method descriptor for posting onRemoveCompleted. succeeded travels boxed as
         * Boolean.
         */
        public static final Method2_0<PackageDataObserver, Void, String, Boolean>
                onRemoveCompleted =
                new Method2_0<PackageDataObserver, Void, String, Boolean>
                (PackageDataObserver.class, "onRemoveCompleted") {
            @Override
            public Void run(PackageDataObserver impl, Params2<String, Boolean> params) {
                impl.onRemoveCompleted(params.p1, params.p2);
                return null;
            }
        };

        /**
         * Unlike the install and delete stubs, this one stays linked after onRemoveCompleted, so a
         * repeated callback is delivered again.
         */
        private static final class Stub extends IPackageDataObserver.Stub {


            public Stub(PackageDataObserver observer, MessageLoop callerLoop) {
                mObserver = observer;
                mCallerLoop = callerLoop;
            }

            private PackageDataObserver mObserver;
            private final MessageLoop mCallerLoop;

            private synchronized void destroy() {
                mObserver = null;
            }

            private synchronized void setupAgain(PackageDataObserver observer) {
                mObserver = observer;
            }

            @Override
            public void onRemoveCompleted(final String packageName, boolean succeeded)
                    throws RemoteException {
                // Snapshot under the lock, and call outside it.
                PackageDataObserver currentObserver = null;
                synchronized (this) {
                    currentObserver = mObserver;
                }
                if (currentObserver == null) return;

                if (mCallerLoop == null) {
                    // Runs on the binder thread.
                    currentObserver.onRemoveCompleted(packageName, succeeded);
                } else {
                    mCallerLoop.postTask(Earl.bind(
                            onRemoveCompleted,
                            currentObserver,
                            packageName,
                            succeeded).task());
                }
            }
        }
    }


    /**
     * callback structure for receiving information from the getPackageSizeInfo operation.
     *
     */
    public static class PackageStatsObserver implements RemoteCallback {

        private final Stub mStub;

        public PackageStatsObserver() {
            // Captures the constructing thread's loop. If it is null, callbacks run on the binder
            // thread.
            mStub = new Stub(this, MessageLoop.current());
        }

        public PackageStatsObserver(MessageLoop callerLoop) {
            mStub = new Stub(this, callerLoop);
        }

        public IPackageStatsObserver getBinder() {
            return mStub;
        }

        @Override
        public void destroy() {
            mStub.destroy();
        }

        @Override
        public void setupAgain() {
            mStub.setupAgain(this);
        }

        public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
        }

        /**
         * Bound-method descriptor for posting onGetStatsCompleted, with succeeded boxed as
         * Boolean.
         */
        public static final Method2_0<PackageStatsObserver, Void, PackageStats, Boolean>
                onGetStatsCompleted = new Method2_0<PackageStatsObserver, Void,
                PackageStats, Boolean>(PackageStatsObserver.class, "onGetStatsCompleted") {

            @Override
            public Void run(PackageStatsObserver impl, Params2<PackageStats, Boolean> params) {
                impl.onGetStatsCompleted(params.p1, params.p2);
                return null;
            }
        };

        /**
         * Also stays linked after a completion, so each onGetStatsCompleted is forwarded until
         * destroy() is called.
         */
        private static final class Stub extends IPackageStatsObserver.Stub {

            public Stub(PackageStatsObserver observer, MessageLoop callerLoop) {
                mObserver = observer;
                mCallerLoop = callerLoop;
            }

            private PackageStatsObserver mObserver;
            private final MessageLoop mCallerLoop;

            private synchronized void destroy() {
                mObserver = null;
            }

            private synchronized void setupAgain(PackageStatsObserver observer) {
                mObserver = observer;
            }

            @Override
            public void onGetStatsCompleted(final PackageStats stats, boolean succeeded)
                    throws RemoteException {
                // Snapshot under the lock, and call outside it.
                PackageStatsObserver currentObserver = null;
                synchronized (this) {
                    currentObserver = mObserver;
                }
                if (currentObserver == null) return;

                if (mCallerLoop == null) {
                    // Runs on the binder thread.
                    currentObserver.onGetStatsCompleted(stats, succeeded);
                } else {
                    mCallerLoop.postTask(Earl.bind(
                            onGetStatsCompleted, currentObserver, stats, succeeded).task());
                }
            }
        }
    }
}
