/*
 * Exposes the shell service's activity module to client code: process observers, forced package
 * stops, running tasks, clearing app data and reading or updating the configuration. A
 * process-wide instance comes from get(), which asks MagicShellClient for the module registered as
 * "activity". Each call copies mModule, fails early if it is null or if MagicShellClient reports
 * too low a version, and otherwise forwards to the remote interface, turning a RemoteException
 * into a logged false or null. ProcessObserver wraps a binder Stub that hands remote process
 * events to the observer's overridable methods, either directly or as tasks posted to a
 * MessageLoop.
 */
package ashy.earl.magicshell.clientapi;

import android.app.ActivityManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import ashy.earl.common.closure.Earl;
import ashy.earl.common.closure.Method2_0;
import ashy.earl.common.closure.Method3_0;
import ashy.earl.common.closure.Params2;
import ashy.earl.common.closure.Params3;
import ashy.earl.common.task.MessageLoop;
import ashy.earl.magicshell.module.IActivityManagerModule;
import ashy.earl.magicshell.module.IProcessObserver;

import java.util.List;

/**
 * @see IActivityManagerModule
 */
public class ActivityManagerModule extends ClientModule<IActivityManagerModule> {

    /**
     * Volatile so that get() can read it without locking; it stays null until MagicShellClient
     * hands back a module, so later get() calls try the lookup again.
     */
    private static volatile ActivityManagerModule sSelf;

    /* package */ ActivityManagerModule() {
        super("activity");
    }

    /**
     * Double-checked lookup: the fast path returns the cached instance, and the locked path checks
     * again so concurrent first callers store a single result.
     */
    public static ActivityManagerModule get() {
        ActivityManagerModule self = sSelf;
        if (self != null) {
            return self;
        }

        synchronized (ActivityManagerModule.class) {
            if (sSelf == null) {
                sSelf = (ActivityManagerModule) MagicShellClient.get().getModule(
                        "activity");
            }
            return sSelf;
        }
    }

    @Override
    protected IActivityManagerModule asInterfaceLocked(IBinder module) {
        return IActivityManagerModule.Stub.asInterface(module);
    }

    /**
     * see {@code IActivityManager#forceStopPackageAsUser(String, int)} but allowed caller any
     * process.
     *
     * @hide reason just for system hide the function
     */
    public boolean forceStopPackageAsUser(String packageName, int userId) {
        // Read once into a local so the null check and the remote call use the same reference even
        // if setServiceLocked replaces mModule in between.
        final IActivityManagerModule module = mModule;
        if (module == null) {
            logError("forceStopPackageAsUser", SERVICE_NOT_AVAILABLE, null);
            return false;
        }

        try {
            return module.forceStopPackageAsUser(packageName, userId);
        } catch (RemoteException e) {
            logError("forceStopPackageAsUser", null, e);
            return false;
        }
    }

    /**
     * see {@code IActivityManager#getRunningTasks(int max)} but allowed caller any
     * process.
     *
     * @hide reason just for system hide the function
     */
    public List<ActivityManager.RunningTaskInfo> getRunningTasks(final int max) {
        final IActivityManagerModule module = mModule;
        if (module == null) {
            logError("getRunningTasks", SERVICE_NOT_AVAILABLE, null);
            return null;
        }

        try {
            final Bundle bundle = module.getRunningTasks(max);
            if (bundle == null) {
                return null;
            }

            // The bundle must know the class loader for RunningTaskInfo before it unparcels,
            // otherwise the parcelable list cannot be rebuilt on this side.
            bundle.setClassLoader(ActivityManager.RunningTaskInfo.class.getClassLoader());
            // Null comes back from three cases here, a missing service, a null bundle or a remote
            // failure, and callers cannot tell them apart.
            return bundle.getParcelableArrayList("running-task-list");
        } catch (RemoteException e) {
            logError("getRunningTasks", null, e);
            return null;
        }
    }

    /**
     * Register a new observer {@link ProcessObserver} with the default flags (5).
     *
     * @param observer #ProcessObserver
     * @return {@code true} if the remote registration succeeded, else {@code false}
     */
    public boolean registerProcessObserver(ProcessObserver observer) {
        return registerProcessObserver(observer, 5);
    }

    /**
     * usage like {@link #registerProcessObserver(ProcessObserver)}
     *
     * @hide reason just too elegant to follow rule
     */
    public boolean registerProcessObserver(ProcessObserver observer, int flag) {
        final IActivityManagerModule module = mModule;
        if (module == null) {
            logError("registerProcessObserver", SERVICE_NOT_AVAILABLE, null);
            return false;
        }

        try {
            //may already dead, can startup again
            observer.setupAgain();
            // Only versions 17 and above take the flag; on older services the flag argument is
            // dropped and the plain registration call is used.
            if (MagicShellClient.get().getVersion() >= 17) {
                return module.registerProcessObserver2(observer.getBinder(), flag);
            } else {
                return module.registerProcessObserver(observer.getBinder());
            }
        } catch (RemoteException e) {
            logError("registerProcessObserver", null, e);
            // On failure the observer is detached from its stub, so a half-registered binder
            // delivers nothing; a later register call reattaches it through setupAgain.
            observer.destroy();
            return false;
        }
    }

    /**
     * Unregister an existing observer. May be invoked from an observer callback to unregister self.
     *
     * @return {@code true} if the remote unregistration succeeded, else {@code false}
     */
    public boolean unregisterProcessObserver(ProcessObserver observer) {
        final IActivityManagerModule module = mModule;
        if (module == null) {
            logError("unregisterProcessObserver", SERVICE_NOT_AVAILABLE, null);
            return false;
        }

        // The observer is detached before the remote call, so it stays silent even when the call
        // throws and false is returned.
        try {
            // stop delivering callbacks before unregistering
            observer.destroy();
            return module.unregisterProcessObserver(observer.getBinder());
        } catch (RemoteException e) {
            logError("unregisterProcessObserver", null, e);
            return false;
        }
    }

    /**
     * Clears all data for the specified package.
     *
     * @param packageName The name of the package.
     * @param observer    Instance of a PackageDataObserver callback who's notified when the operation completes.
     * @param userId      The user whose data is cleared.
     * @return {@code true} if the remote call succeeded, else {@code false}
     * @hide reason wait for future
     */
    public boolean clearApplicationUserData(String packageName, PackageManagerModule.PackageDataObserver observer,
            int userId) {
        final IActivityManagerModule module = mModule;
        if (module == null) {
            logError("clearApplicationUserData", SERVICE_NOT_AVAILABLE, null);
            return false;
        }

        // The version check comes after the null check, so a missing service logs
        // SERVICE_NOT_AVAILABLE rather than the version message.
        if (!checkModuleVersion("clearApplicationUserData", 9)) {
            return false;
        }

        try {
            //may already dead, can startup again
            observer.setupAgain();
            // setupAgain runs before the binder is handed over and destroy runs on failure, in the
            // same order as registerProcessObserver.
            return module.clearApplicationUserData(packageName, observer.getBinder(), userId);
        } catch (RemoteException e) {
            logError("clearApplicationUserData", null, e);
            observer.destroy();
            return false;
        }
    }

    /**
     * see {@link IActivityManagerModule#getConfiguration()}
     *
     * @hide reason just for system hide the function
     */
    public Configuration getConfiguration() {
        final IActivityManagerModule module = mModule;
        if (module == null) {
            logError("getConfiguration", SERVICE_NOT_AVAILABLE, null);
            return null;
        }

        // Each configuration call has its own minimum: reading and persistent updates need 11, a
        // plain update needs 33; for example, version 20 allows getConfiguration but makes
        // updateConfiguration return false.
        if (!checkModuleVersion("getConfiguration", 11)) {
            return null;
        }

        try {
            return module.getConfiguration();
        } catch (RemoteException e) {
            logError("getConfiguration", null, e);
            return null;
        }
    }

    /**
     * see {@link IActivityManagerModule#updateConfiguration}
     *
     * @hide reason just for system hide the function
     */
    public boolean updateConfiguration(Configuration values) {
        final IActivityManagerModule module = mModule;
        if (module == null) {
            logError("updateConfiguration", SERVICE_NOT_AVAILABLE, null);
            return false;
        }

        if (!checkModuleVersion("updateConfiguration", 33)) {
            return false;
        }

        try {
            return module.updateConfiguration(values);
        } catch (RemoteException e) {
            logError("updateConfiguration", null, e);
            return false;
        }
    }

    /**
     * see {@link IActivityManagerModule#updatePersistentConfiguration}
     *
     * @hide reason just for system hide the function
     */
    public boolean updatePersistentConfiguration(Configuration values) {
        final IActivityManagerModule module = mModule;
        if (module == null) {
            logError("updatePersistentConfiguration", SERVICE_NOT_AVAILABLE, null);
            return false;
        }

        if (!checkModuleVersion("updatePersistentConfiguration", 11)) {
            return false;
        }

        try {
            return module.updatePersistentConfiguration(values);
        } catch (RemoteException e) {
            logError("updatePersistentConfiguration", null, e);
            return false;
        }
    }

    /**
     * Client-side process observer: subclasses override the three empty callbacks, and the same
     * Stub binder is returned by getBinder for the observer's whole life, so register and
     * unregister refer to one remote object.
     */
    public static class ProcessObserver implements RemoteCallback {
        private final Stub mStub;

        /**
         * Callbacks are posted to the current thread's {@link MessageLoop}.
         */
        public ProcessObserver() {
            // The loop is taken from the constructing thread, so that thread decides where
            // callbacks run later.
            mStub = new Stub(this, MessageLoop.current());
        }

        /**
         * Callbacks are posted to the given loop; with {@code null} they run directly on the binder thread.
         */
        public ProcessObserver(MessageLoop caller) {
            mStub = new Stub(this, caller);
        }

        @Override
        public void destroy() {
            // Clears the stub's reference, which makes every later incoming event a no-op; the
            // binder object itself stays the same.
            mStub.destory();
        }

        @Override
        public void setupAgain() {
            // Points the stub back at this observer so events are delivered again after an earlier
            // destroy.
            mStub.setupAgain(this);
        }

        /**
         * see {@link IProcessObserver#onForegroundActivitiesChanged(int, int, boolean)}
         */
        public void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities) {
        }

        /**
         * see {@link IProcessObserver#onProcessStateChanged(int, int, int)}
         */
        public void onProcessStateChanged(int pid, int uid, int procState) {
        }

        /**
         * see {@link IProcessObserver#onProcessDied(int, int)}
         */
        public void onProcessDied(int pid, int uid) {
        }

        public IProcessObserver getBinder() {
            return mStub;
        }

        /**
         * Static method handles that Earl.bind combines with an observer and boxed arguments into
         * a task; run unpacks p1 to p3 and calls the matching instance method, returning null for
         * Void.
         */
        public static final Method3_0<ProcessObserver, Void, Integer, Integer, Boolean> onForegroundActivitiesChanged
                = new Method3_0<ProcessObserver, Void, Integer, Integer, Boolean>(
                ProcessObserver.class,
                "onForegroundActivitiesChanged") {
            @Override
            public Void run(ProcessObserver receiver,
                            Params3<Integer, Integer, Boolean> params) {
                receiver.onForegroundActivitiesChanged(params.p1,
                        params.p2,
                        params.p3);
                return null;
            }
        };

        /**
         * Same pattern as onForegroundActivitiesChanged, with the process state passed as the
         * third integer.
         */
        public static final Method3_0<ProcessObserver, Void, Integer, Integer, Integer> onProcessStateChanged
                = new Method3_0<ProcessObserver, Void, Integer, Integer, Integer>(
                ProcessObserver.class,
                "onProcessStateChanged") {
            @Override
            public Void run(ProcessObserver receiver,
                            Params3<Integer, Integer, Integer> params) {
                receiver.onProcessStateChanged(params.p1,
                        params.p2,
                        params.p3);
                return null;
            }
        };

        /**
         * Two-argument variant for process death, carrying pid and uid.
         */
        public static final Method2_0<ProcessObserver, Void, Integer, Integer> onProcessDied
                = new Method2_0<ProcessObserver, Void, Integer, Integer>(
                ProcessObserver.class,
                "onProcessDied") {
            @Override
            public Void run(ProcessObserver receiver,
                            Params2<Integer, Integer> params) {
                receiver.onProcessDied(params.p1,
                        params.p2);
                return null;
            }
        };

        /**
         * Binder-side receiver for IProcessObserver events. It holds the observer strongly while
         * attached and forwards each event according to mCallerLoop.
         */
        private static final class Stub extends IProcessObserver.Stub {

            private final MessageLoop mCallerLoop;
            /**
             * Guarded by the stub's monitor; null means detached, and destory and setupAgain are
             * the only writers after construction.
             */
            private ProcessObserver mObserver;

            public Stub(ProcessObserver observer, MessageLoop caller) {
                mObserver = observer;
                mCallerLoop = caller;
            }

            private synchronized void setupAgain(ProcessObserver observer) {
                mObserver = observer;
            }

            private synchronized void destory() {
                mObserver = null;
            }

            @Override
            public void onForegroundActivitiesChanged(final int pid,
                                                      final int uid,
                                                      final boolean foregroundActivities) throws
                    RemoteException {
                final ProcessObserver observer;
                // The reference is read under the lock but the callback runs outside it, so a slow
                // or self-unregistering callback does not hold the monitor that destroy needs.
                synchronized (this) {
                    observer = mObserver;
                }
                if (observer == null) {
                    return;
                }

                // With no loop the callback runs on the incoming binder thread; otherwise it is
                // queued on the caller's loop.
                if (mCallerLoop == null) {
                    observer.onForegroundActivitiesChanged(pid, uid, foregroundActivities);
                } else {
                    // The posted task keeps the observer captured at this moment, so a task
                    // already queued still runs even if destroy is called before the loop gets to
                    // it.
                    mCallerLoop.postTask(Earl.bind(onForegroundActivitiesChanged,
                            observer,
                            pid,
                            uid,
                            foregroundActivities).task());
                }

            }

            @Override
            public void onProcessStateChanged(final int pid, final int uid, final int procState) throws
                    RemoteException {
                final ProcessObserver observer;
                synchronized (this) {
                    observer = mObserver;
                }
                // Dropped events are not buffered; anything that arrives while detached is lost.
                if (observer == null) {
                    return;
                }

                if (mCallerLoop == null) {
                    observer.onProcessStateChanged(pid, uid, procState);
                } else {
                    mCallerLoop.postTask(Earl.bind(onProcessStateChanged,
                            observer,
                            pid,
                            uid,
                            procState).task());
                }
            }

            @Override
            public void onProcessDied(final int pid, final int uid) throws RemoteException {
                final ProcessObserver observer;
                synchronized (this) {
                    observer = mObserver;
                }
                if (observer == null) {
                    return;
                }

                if (mCallerLoop == null) {
                    observer.onProcessDied(pid, uid);
                } else {
                    mCallerLoop.postTask(Earl.bind(onProcessDied, observer, pid, uid).task());
                }
            }
        }

    }

}
