/*
 * Stand-in for the player app starting a game, run under Robolectric by the README's start command:
 *   mvn -q test -Dtest=Launcher -Dstart=stubs/samples/wheel.json [-Dprize=N]
 * It registers the host stand-ins, starts the cloud stand-in's loopback server (which serves the
 * images), builds the player's Params from the sample's start message (or passes its param_key),
 * starts com.dorsazo.roulette.MainActivity, answers the game's dsg_game_ready with a dsg_event
 * (prize index N, or the sample's "event" info), runs the looper to the end of the round and
 * prints the app's log and what the player and IM stand-ins received.
 *
 * A sample is {"start": start message} or {"param_key": key}, with optional "cloud" (replies of
 * the cloud stand-in by JSON-RPC method) and "event" (the dsg_event info); ${cloud} stands for the
 * cloud stand-in's URL.
 */
package com.dorsazo.stubs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.dorsazo.player.server.Params;
import com.dorsazo.player.server.PlayerConstans;
import com.dorsazo.roulette.Games;
import com.dorsazo.roulette.MainActivity;
import com.pritanor.screen.ScreenManager;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostedGameApplication.class, shadows = RegionDecoderShadow.class)
public class Launcher {
    private static String cloud;

    @BeforeClass
    public static void startHosts() {
        cloud = Cloud.start();
        Hosts.mService = new MServiceStub("API", cloud);
        ShadowLog.stream = System.out;
        Games.device();
    }

    @Test
    public void run() throws Exception {
        String file = System.getProperty("start");
        assertTrue("give the sample with -Dstart=stubs/samples/NAME.json", file != null);
        String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
        JSONObject sample = new JSONObject(text.replace("${cloud}/", cloud));
        JSONObject replies = sample.optJSONObject("cloud");
        for (Iterator<String> it = replies == null ? null : replies.keys(); it != null && it.hasNext(); ) {
            String method = it.next();
            Cloud.reply(method, replies.get(method).toString());
        }

        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MainActivity.class);
        JSONObject start = sample.optJSONObject("start");
        if (start != null) {
            Params params = new Params();
            params.screenKey = "key-" + Hosts.screen.screenId;
            params.screenId = Hosts.screen.screenId;
            params.startImMessage = "[@ds_control@][[##json##:" + start + "]]";
            intent.putExtra("params", params);
        } else {
            intent.putExtra("param_key", sample.getString("param_key"));
        }
        JSONObject event = new JSONObject().put("cmd", "dsg_event")
                .put("sid", start == null ? "" : start.optString("sid"))
                .put("info", sample.has("event") ? sample.getJSONObject("event")
                        : new JSONObject().put("bi", System.getProperty("prize", "0")));

        // the player starts a game once the app is up: the screen info has arrived
        Games.await(() -> ScreenManager.getInstance(app).getScreenInfo() != null);
        List<Activity> launched = new ArrayList<>();
        Map<Activity, Object[]> waitingForResult = new HashMap<>();
        launched.add(launch(MainActivity.class, intent));
        boolean eventSent = false;
        long endAt = Long.MAX_VALUE;
        for (int tick = 0; tick < 3000 && tick < endAt; tick++) {
            Activity top = launched.get(launched.size() - 1);
            ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null) {
                System.out.println("== start " + next.intent.getComponent().getClassName());
                Activity started = launch(Class.forName(next.intent.getComponent().getClassName())
                        .asSubclass(Activity.class), next.intent);
                launched.add(started);
                if (next.requestCode >= 0) {
                    waitingForResult.put(started, new Object[]{top, next.intent});
                }
            }
            for (Activity child : new ArrayList<>(waitingForResult.keySet())) {
                if (child.isFinishing()) {
                    Object[] parent = waitingForResult.remove(child);
                    shadowOf((Activity) parent[0]).receiveResult((Intent) parent[1],
                            shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
                }
            }
            if (!eventSent && readySent()) {
                System.out.println("== IM to game: " + event);
                Hosts.im.deliver("cloudapi-engine", event.toString());
                eventSent = true;
            }
            if (endAt == Long.MAX_VALUE && Hosts.player.got(PlayerConstans.MSG_TO_PLAYER_PLAY_END)) {
                endAt = tick + 50;
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }

        System.out.println("== player stand-in received:");
        for (PlayerStub.Received r : Hosts.player.received) {
            System.out.println("   " + r);
        }
        System.out.println("== IM stand-in received:");
        for (String[] m : Hosts.im.sent) {
            System.out.println("   to " + m[0] + ": " + m[1]);
        }
    }

    /** As the system does: an activity that finishes in onCreate is not resumed. */
    private static Activity launch(Class<? extends Activity> cls, Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        return controller.get();
    }

    private static boolean readySent() {
        for (String[] m : Hosts.im.sent) {
            if (m[1].contains("dsg_game_ready")) {
                return true;
            }
        }
        for (PlayerStub.Received r : Hosts.player.received) {
            if (r.what == PlayerConstans.MSG_TO_PLAYER_IM_MESSAGE
                    && r.data.getString(PlayerConstans.EXTRA_IM_MESSAGE, "").contains("dsg_game_ready")) {
                return true;
            }
        }
        return false;
    }
}
