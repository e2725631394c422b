/*
 * Stand-in for the magic shell service (a privileged system service of the device, bound with
 * MagicShellClient.SERVICE_ACTION in SERVICE_PACKAGE): answers its version and six modules that keep
 * the state they are given, record the device actions (reboot, time ...) and call the observers back.
 */
package com.dorsazo.stubs;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import ashy.earl.magicshell.IMagicShellService;
import ashy.earl.magicshell.module.IActivityManagerModule;
import ashy.earl.magicshell.module.IAlarmManagerModule;
import ashy.earl.magicshell.module.IAppWidgetManagerModule;
import ashy.earl.magicshell.module.IAudioManagerModule;
import ashy.earl.magicshell.module.IPackageDataObserver;
import ashy.earl.magicshell.module.IPackageDeleteObserver;
import ashy.earl.magicshell.module.IPackageInstallObserver;
import ashy.earl.magicshell.module.IPackageManagerModule;
import ashy.earl.magicshell.module.IPowerManagerModule;
import ashy.earl.magicshell.module.IProcessObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Keeps the device state in fields of the outer object, so the module binders, built as anonymous
 * inner stubs, share it. The constructor fills a map with those binders, and getModule hands them
 * out by name; a name not in the map gives null. startActivity is called by the test, not through
 * a module: it records a package's pid, uid and top activity. The activity module then lists these
 * in getRunningTasks, taking the first max packages started and returning them last-started first,
 * and removes them in forceStopPackageAsUser, which returns true only for a package that was
 * started. The process observers and their flag bits sit in two maps keyed by the observer's
 * binder. The installed set is filled only by installPackage and is read by the permission, delete
 * and clear-data calls. The power, alarm, audio and widget modules add to the public actions list
 * only when their input checks pass.
 */
public class MagicShellServiceStub extends IMagicShellService.Stub {
    /** Newer than every version the client wrappers require. */
    public int version = 33;
    /** Device actions asked for (reboot, shutdown, crash, time, mode, widget binds). */
    public final List<String> actions = new ArrayList<>();
    public final Set<String> installed = new HashSet<>();
    /** Running processes by package: {pid, uid}, and their top activity. */
    private final Map<String, int[]> processes = new LinkedHashMap<>();
    private final Map<String, ComponentName> topActivities = new HashMap<>();
    private final Map<IBinder, IProcessObserver> observers = new LinkedHashMap<>();
    private final Map<IBinder, Integer> observerFlags = new HashMap<>();
    private final Configuration configuration = new Configuration();

    private final Map<String, IBinder> modules = new HashMap<>();

    public MagicShellServiceStub() {
        configuration.setToDefaults();
        modules.put("package", packages);
        modules.put("activity", activities);
        modules.put("power", power);
        modules.put("alarm", alarm);
        modules.put("audio", audio);
        modules.put("app-widget", appWidgets);
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public IBinder getModule(String name) {
        return modules.get(name);
    }

    /** The device starts an activity in a new process: observers asking for activity changes (flag 1) hear it. */
    public void startActivity(ComponentName activity, int pid, int uid) throws RemoteException {
        processes.put(activity.getPackageName(), new int[]{pid, uid});
        topActivities.put(activity.getPackageName(), activity);
        for (IBinder b : new ArrayList<>(observers.keySet())) {
            if ((observerFlags.get(b) & 1) != 0) observers.get(b).onForegroundActivitiesChanged(pid, uid, true);
        }
    }

    private void clearData(String packageName, IPackageDataObserver observer) throws RemoteException {
        observer.onRemoveCompleted(packageName, installed.contains(packageName));
    }

    private final IPackageManagerModule.Stub packages = new IPackageManagerModule.Stub() {
        private final Map<String, Set<String>> permissions = new HashMap<>();
        private final Map<String, ComponentName> preferred = new HashMap<>();
        private final Set<String> blocked = new HashSet<>();
        private final Map<String, Integer> appStates = new HashMap<>();
        private final Map<ComponentName, Integer> componentStates = new HashMap<>();

        @Override
        public boolean grantRuntimePermission(String packageName, String permission, int userId) {
            if (!installed.contains(packageName)) return false;
            permissions.computeIfAbsent(packageName, k -> new HashSet<>()).add(permission);
            return true;
        }

        @Override
        public boolean revokeRuntimePermission(String packageName, String permission, int userId) {
            Set<String> granted = permissions.get(packageName);
            return granted != null && granted.remove(permission);
        }

        @Override
        public boolean installPackage(String originPath, IPackageInstallObserver observer, int flags,
                String installerPackageName, String abiOverride, int userId) throws RemoteException {
            File apk = new File(originPath);
            String name = apk.getName().replaceFirst("\\.apk$", "");
            // PackageManager.INSTALL_SUCCEEDED 1, INSTALL_FAILED_INVALID_URI -3
            if (!apk.isFile()) {
                observer.onPackageInstalled(name, -3, "INSTALL_FAILED_INVALID_URI", null);
                return true;
            }
            installed.add(name);
            observer.onPackageInstalled(name, 1, "INSTALL_SUCCEEDED", null);
            return true;
        }

        @Override
        public boolean deletePackage(String packageName, IPackageDeleteObserver observer, int flags, int userId)
                throws RemoteException {
            // PackageManager.DELETE_SUCCEEDED 1, DELETE_FAILED_INTERNAL_ERROR -1
            boolean removed = !blocked.contains(packageName) && installed.remove(packageName);
            observer.onPackageDeleted(packageName, removed ? 1 : -1, removed ? "DELETE_SUCCEEDED" : "DELETE_FAILED");
            return true;
        }

        @Override
        public boolean clearApplicationUserData(String packageName, IPackageDataObserver observer, int userId)
                throws RemoteException {
            clearData(packageName, observer);
            return true;
        }

        @Override
        public boolean addPreferredActivity(IntentFilter filter, int match, ComponentName[] set,
                ComponentName activity, int userId) {
            if (!Arrays.asList(set).contains(activity)) return false;
            preferred.putIfAbsent(filter.getAction(0), activity);
            return true;
        }

        @Override
        public boolean replacePreferredActivity(IntentFilter filter, int match, ComponentName[] set,
                ComponentName activity, int userId) {
            if (!Arrays.asList(set).contains(activity)) return false;
            preferred.put(filter.getAction(0), activity);
            return true;
        }

        @Override
        public boolean setBlockUninstallForUser(String packageName, boolean blockUninstall, int userId) {
            if (blockUninstall) blocked.add(packageName); else blocked.remove(packageName);
            return true;
        }

        @Override
        public boolean getBlockUninstallForUser(String packageName, int userId) {
            return blocked.contains(packageName);
        }

        @Override
        public boolean setApplicationEnabledSetting(String packageName, int newState, int flags, int userId,
                String callingPackage) {
            appStates.put(packageName, newState);
            return true;
        }

        @Override
        public int getApplicationEnabledSetting(String packageName, int userId) {
            return appStates.getOrDefault(packageName, 0);
        }

        @Override
        public boolean setComponentEnabledSetting(ComponentName componentName, int newState, int flags, int userId) {
            componentStates.put(componentName, newState);
            return true;
        }

        @Override
        public int getComponentEnabledSetting(ComponentName componentName, int userId) {
            return componentStates.getOrDefault(componentName, 0);
        }
    };

    private final IActivityManagerModule.Stub activities = new IActivityManagerModule.Stub() {
        /** Stops the package's process: observers asking for process deaths (flag 4) hear it. */
        @Override
        public boolean forceStopPackageAsUser(String packageName, int userId) throws RemoteException {
            int[] process = processes.remove(packageName);
            topActivities.remove(packageName);
            if (process == null) return false;
            for (IBinder b : new ArrayList<>(observers.keySet())) {
                if ((observerFlags.get(b) & 4) != 0) observers.get(b).onProcessDied(process[0], process[1]);
            }
            return true;
        }

        @Override
        public Bundle getRunningTasks(int max) {
            ArrayList<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
            for (Map.Entry<String, int[]> e : processes.entrySet()) {
                if (tasks.size() == max) break;
                ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
                info.id = e.getValue()[0];
                info.baseActivity = info.topActivity = topActivities.get(e.getKey());
                tasks.add(0, info);
            }
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("running-task-list", tasks);
            return bundle;
        }

        @Override
        public boolean registerProcessObserver(IProcessObserver observer) {
            return registerProcessObserver2(observer, 5);
        }

        @Override
        public boolean registerProcessObserver2(IProcessObserver observer, int flags) {
            observers.put(observer.asBinder(), observer);
            observerFlags.put(observer.asBinder(), flags);
            return true;
        }

        @Override
        public boolean unregisterProcessObserver(IProcessObserver observer) {
            observerFlags.remove(observer.asBinder());
            return observers.remove(observer.asBinder()) != null;
        }

        @Override
        public boolean clearApplicationUserData(String packageName, IPackageDataObserver observer, int userId)
                throws RemoteException {
            clearData(packageName, observer);
            return true;
        }

        @Override
        public Configuration getConfiguration() {
            return new Configuration(configuration);
        }

        @Override
        public boolean updateConfiguration(Configuration values) {
            configuration.setTo(values);
            return true;
        }

        @Override
        public boolean updatePersistentConfiguration(Configuration values) {
            configuration.setTo(values);
            return true;
        }
    };

    private final IPowerManagerModule.Stub power = new IPowerManagerModule.Stub() {
        @Override
        public boolean reboot(boolean confirm, String reason, boolean wait) {
            return actions.add("reboot " + reason);
        }

        @Override
        public boolean shutdown(boolean confirm, boolean wait) {
            return actions.add("shutdown");
        }

        @Override
        public boolean crash(String message) {
            return actions.add("crash " + message);
        }
    };

    private final IAlarmManagerModule.Stub alarm = new IAlarmManagerModule.Stub() {
        @Override
        public boolean setTime(long millis) {
            return millis > 0 && actions.add("time " + millis);
        }

        /** Only known zone ids are taken. */
        @Override
        public boolean setTimeZone(String tz) {
            return Arrays.asList(TimeZone.getAvailableIDs()).contains(tz) && actions.add("timezone " + tz);
        }
    };

    private final IAudioManagerModule.Stub audio = new IAudioManagerModule.Stub() {
        @Override
        public boolean setMode(int mode, String callingPackage) {
            return mode >= 0 && mode <= 4 && actions.add("mode " + mode + " " + callingPackage);
        }
    };

    private final IAppWidgetManagerModule.Stub appWidgets = new IAppWidgetManagerModule.Stub() {
        private final Map<Integer, ComponentName> bound = new HashMap<>();

        @Override
        public boolean bindAppWidgetId(String callingPackage, int appWidgetId, int providerProfileId,
                ComponentName provider, Bundle options) {
            if (bound.containsKey(appWidgetId)) return false;
            bound.put(appWidgetId, provider);
            return actions.add("widget " + appWidgetId + " " + provider.flattenToShortString());
        }
    };
}
