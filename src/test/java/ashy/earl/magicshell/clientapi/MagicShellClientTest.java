/*
 * Checks MagicShellClient against the host service in Hosts.magicShell, through the module
 * wrappers for package, activity, power, alarm, audio and app widget calls. Until the main looper
 * is idled the client is not connected, and each wrapper gives its failure value. After idling,
 * the service listener has heard CONNECTING and then CONNECTED, calls succeed, and the host
 * records each action. Last, observers made on the main thread are called back on the main looper
 * even though the calls that fire them are made from an executor thread.
 */
package ashy.earl.magicshell.clientapi;

import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.dorsazo.stubs.HostedGameApplication;
import com.dorsazo.stubs.Hosts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostedGameApplication.class)
public class MagicShellClientTest {

    @Test
    public void modulesReachTheServiceAndObserversAnswerOnTheCallersLoop() throws Exception {
        List<Integer> states = new ArrayList<>();
        // The listener keeps each state in order, so the test can check the exact sequence.
        MagicShellClient.get().addServiceListener(states::add);
        MagicShellClient.get().installMagicShell(RuntimeEnvironment.getApplication());
        PackageManagerModule pm = PackageManagerModule.get();
        ActivityManagerModule am = ActivityManagerModule.get();
        ComponentName provider = new ComponentName("com.w", "com.w.Provider");

        // not connected yet: every wrapper gives its failure value
        assertFalse(pm.setBlockUninstallForUser("com.a", true, 0));
        // -1 is getApplicationEnabledSetting's failure value, as null is for getRunningTasks.
        assertEquals(-1, pm.getApplicationEnabledSetting("com.a", 0));
        assertNull(am.getRunningTasks(5));
        assertFalse(PowerManagerModule.get().reboot(false, "update", false));
        assertFalse(AlarmManagerModule.get().setTimeZone("Asia/Shanghai"));
        assertFalse(AudioManagerModule.get().setMode(2));
        assertFalse(AppWidgetManagerModule.get().bindAppWidgetId(7, provider));

        // The connection finishes on the main looper, so before this idle the client stays
        // unconnected.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(MagicShellClient.STATE_CONNECTING, MagicShellClient.STATE_CONNECTED), states);
        assertEquals(Hosts.magicShell.version, MagicShellClient.get().getVersion());

        assertTrue(pm.setBlockUninstallForUser("com.a", true, 0));
        assertTrue(pm.getBlockUninstallForUser("com.a", 0));
        assertTrue(PowerManagerModule.get().reboot(false, "update", false));
        assertTrue(AlarmManagerModule.get().setTimeZone("Asia/Shanghai"));
        // An unknown zone id gives false and is left out of actions, which lists only the accepted
        // zone.
        assertFalse(AlarmManagerModule.get().setTimeZone("Nowhere/Else"));
        assertTrue(AudioManagerModule.get().setMode(2));
        assertTrue(AppWidgetManagerModule.get().bindAppWidgetId(7, provider));
        // The audio entry also carries the caller's package name, and the widget entry carries the
        // provider in its flattened short form "com.w/.Provider".
        assertEquals(List.of("reboot update", "timezone Asia/Shanghai", "mode 2 com.dorsazo.hotwindgame",
                "widget 7 com.w/.Provider"), Hosts.magicShell.actions);

        // observers made on the main loop hear the service's binder threads there
        List<String> heard = new ArrayList<>();
        // Records whether the callback runs on the main looper, which the final check expects to
        // be true.
        PackageManagerModule.PackageInstallObserver installed = new PackageManagerModule.PackageInstallObserver() {
            @Override
            public void onPackageInstalled(String packageName, int returnCode, String msg, Bundle extras) {
                heard.add(packageName + " " + returnCode + " " + (Looper.myLooper() == Looper.getMainLooper()));
            }
        };
        ActivityManagerModule.ProcessObserver processes = new ActivityManagerModule.ProcessObserver() {
            @Override
            public void onForegroundActivitiesChanged(int pid, int uid, boolean foreground) {
                heard.add("foreground " + pid + " " + uid + " " + foreground);
            }

            @Override
            public void onProcessDied(int pid, int uid) {
                heard.add("died " + pid + " " + uid + " " + (Looper.myLooper() == Looper.getMainLooper()));
            }
        };
        assertTrue(am.registerProcessObserver(processes));
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "com.b.apk");
        assertTrue(apk.createNewFile());
        // Runs the calls on a single-thread executor so they come from a thread other than main;
        // get() waits for them and brings back the top activity.
        ComponentName top = Executors.newSingleThreadExecutor().submit(() -> {
            assertTrue(pm.installPackage(Uri.fromFile(apk), installed, 0, null, 0));
            // The host marks com.b.Main as started with pid 123 and uid 10050, so getRunningTasks
            // reports it on top and the process observer hears it come to the foreground.
            Hosts.magicShell.startActivity(new ComponentName("com.b", "com.b.Main"), 123, 10050);
            ComponentName topActivity = am.getRunningTasks(5).get(0).topActivity;
            // Force-stopping the package ends that process, which gives onProcessDied with the
            // same pid and uid.
            assertTrue(am.forceStopPackageAsUser("com.b", 0));
            return topActivity;
        }).get();
        assertEquals("com.b.Main", top.getClassName());
        // The callbacks were queued on the main looper, so none has run yet.
        assertTrue(heard.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // The install reports return code 1, and each "true" shows a callback that ran on the main
        // looper.
        assertEquals(List.of("com.b 1 true", "foreground 123 10050 true", "died 123 10050 true"), heard);
    }
}
