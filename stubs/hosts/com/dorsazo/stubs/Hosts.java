/*
 * Stand-in for the device around the app: registers the binders of the stand-in host services
 * for the components and intents that the app's clients bind, as the device would resolve them.
 */
package com.dorsazo.stubs;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import ashy.earl.magicshell.clientapi.MagicShellClient;

import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

public class Hosts {
    public static MServiceStub mService = new MServiceStub("API", "http://127.0.0.1:9/");
    public static ScreenServiceStub screen = new ScreenServiceStub();
    public static LedServiceStub led = new LedServiceStub();
    public static ImServiceStub im = new ImServiceStub();
    public static ReportServiceStub report = new ReportServiceStub();
    public static MagicShellServiceStub magicShell = new MagicShellServiceStub();
    public static PlayerStub player;

    public static void register(Application app) {
        // as on a device, the UI thread is named "main" (NetAPIManager checks the name)
        Thread.currentThread().setName("main");
        bind(app, "com.dorsazo.server", "com.dorsazo.server.MService", mService);
        bind(app, "com.dorsazo.server", "com.dorsazo.screen.ScreenService", screen);
        bind(app, "com.dorsazo.server", "com.dorsazo.server.im.ImService", im);
        bind(app, "com.dorsazo.server", "com.dorsazo.report.ReportService", report);
        player = new PlayerStub();
        bind(app, "com.dorsazo.player", "com.dorsazo.player.server.MessageProxyerService", player.messenger.getBinder());
        // FileDownloader's own service (process :filedownloader in the manifest), which Robolectric does not create
        // on bind. Created before any download: in one process it shares FileDownloader's static message flow with
        // the app, and the app's side must be the last to take it.
        Intent downloader = new Intent(app, FileDownloadService.SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(downloader, downloader.getComponent(),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get().onBind(downloader));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("android.intent.action.EXTERNALDEVICE").setPackage("com.dorsazo.ultrasonic"),
                new ComponentName("com.dorsazo.ultrasonic", "com.dorsazo.ultrasonic.ExternalDeviceService"), led);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(MagicShellClient.SERVICE_ACTION).setPackage(MagicShellClient.SERVICE_PACKAGE),
                new ComponentName(MagicShellClient.SERVICE_PACKAGE, "ashy.earl.magicshell.MagicShellService"), magicShell);
    }

    /** For a client that binds the explicit component pkg/cls. */
    public static void bind(Application app, String pkg, String cls, IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setClassName(pkg, cls),
                new ComponentName(pkg, cls), binder);
    }
}
