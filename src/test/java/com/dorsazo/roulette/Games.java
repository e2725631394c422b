package com.dorsazo.roulette;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dorsazo.player.server.Params;
import com.dorsazo.stubs.Cloud;
import com.dorsazo.stubs.Hosts;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the game tests share: the player's start, the device, the sample start messages. */
public class Games {

    /** The device: it plays the bundled sounds (Robolectric decodes no audio) and has free space. */
    public static void device() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowStatFs.registerStats("/", 100000, 50000, 50000);
    }

    /** A sample of stubs/samples ({"start" or "param_key", "cloud" replies, "event"}), images on the cloud stand-in. */
    public static JSONObject sampleFile(String name) throws Exception {
        String json = new String(Files.readAllBytes(Paths.get("stubs/samples/" + name)), StandardCharsets.UTF_8);
        return new JSONObject(json.replace("${cloud}/", Cloud.start()));
    }

    /** The start message of a sample. */
    public static String sample(String name) throws Exception {
        return sampleFile(name).getJSONObject("start").toString();
    }

    /** The Params the player hands over, holding this JSON as its start message. */
    public static Params params(String json) {
        Params params = new Params();
        params.screenKey = "key-7";
        params.screenId = 7;
        params.rotation = 90;
        params.startImMessage = "[@ds_control@][[##json##:" + json + "]]";
        return params;
    }

    /** Starts MainActivity as the player does and returns the activity it hands the game to. */
    public static Intent handOver(Intent start) {
        Activity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        assertTrue(main.isFinishing());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static boolean imSent(String part) {
        return Hosts.im.sent.stream().anyMatch(m -> m[1].contains(part));
    }

    /** Runs the main looper until the condition holds; downloads and timers run on their own threads. */
    public static void await(Callable<Boolean> condition) throws Exception {
        GameApplicationTest.await(condition);
    }

    /** Runs the main looper on, a second at a time, until the condition holds (at most 20 s). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; !condition.call(); i++) {
            assertTrue("timed out", i < 20);
            ShadowLooper.idleMainLooper(1, SECONDS);
        }
    }

    /** The first view of this class in the tree. */
    public static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
