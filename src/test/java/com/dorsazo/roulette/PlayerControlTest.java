/*
 * startWheel hands the wheel sample through MainActivity into ScanRouletteActivity and waits for
 * its ready message. stopPauseResumeCrash checks that PAUSE and RESUME reach the background music
 * and that a RESUME after a spin leaves the game running. It also checks that STOP and a player
 * crash finish the game and that an uncaught exception on another thread reaches the player as
 * APP_CRASH. pauseResumeReachTheDrawsMusic applies the same check to the hot-wind draw's music and
 * to the luck draw's music-manager player.
 */
package com.dorsazo.roulette;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;

import com.dorsazo.hotwindluckdraw.HotWindLuckDrawActivity;
import com.dorsazo.luckdraw.LuckDrawActivity;
import com.dorsazo.player.server.PlayerConstans;
import com.dorsazo.stubs.Cloud;
import com.dorsazo.stubs.HostedGameApplication;
import com.dorsazo.stubs.Hosts;
import com.dorsazo.stubs.MServiceStub;
import com.dorsazo.stubs.RegionDecoderShadow;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import static com.dorsazo.roulette.Games.await;
import static com.dorsazo.roulette.Games.device;
import static com.dorsazo.roulette.Games.handOver;
import static com.dorsazo.roulette.Games.imSent;
import static com.dorsazo.roulette.Games.params;
import static com.dorsazo.roulette.Games.sample;
import static com.dorsazo.roulette.Games.sampleFile;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The player stops, pauses, resumes a running game, or dies; a crash of the game reaches it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedGameApplication.class, shadows = RegionDecoderShadow.class)
public class PlayerControlTest {

    @BeforeClass
    public static void cloudNode() {
        // Points the "API" node at Cloud once for the class, as in the luck-draw tests.
        Hosts.mService = new MServiceStub("API", Cloud.start());
    }

    private static Activity startWheel() throws Exception {
        // Clearing first means imSent only sees the ready message of this start.
        Hosts.im.sent.clear();
        Intent scan = handOver(new Intent().putExtra("params", params(sample("wheel.json"))));
        Activity game = Robolectric.buildActivity(ScanRouletteActivity.class, scan).setup().get();
        await(() -> imSent("dsg_game_ready"));
        return game;
    }

    @Test
    public void stopPauseResumeCrash() throws Exception {
        device();
        Activity game = startWheel();
        // The music player is taken by reflection from the game's field.
        pauseResume(ReflectionHelpers.getField(game, "mBackgroundMusic"));

        // after a spin the music is gone; a RESUME then leaves the game running
        Hosts.im.deliver("chat", "{\"cmd\":\"dsg_event\",\"sid\":\"s-1\",\"info\":{\"bi\":\"0\"}}");
        // One second lets the spin begin before RESUME arrives.
        ShadowLooper.idleMainLooper(1, SECONDS);
        Hosts.player.send(PlayerConstans.MSG_TO_CLIENT_RESUME);
        ShadowLooper.idleMainLooper();
        assertFalse(game.isFinishing());
        Hosts.player.send(PlayerConstans.MSG_TO_CLIENT_STOP);
        ShadowLooper.idleMainLooper();
        assertTrue(game.isFinishing());

        game = startWheel();
        Hosts.player.crash(RuntimeEnvironment.getApplication());
        assertTrue(game.isFinishing());

        startWheel();
        // The exception escapes a plain thread. After join and an idle, it must reach the player
        // host as APP_CRASH.
        Thread failing = new Thread(() -> {
            throw new IllegalStateException("game fault");
        });
        failing.start();
        failing.join();
        ShadowLooper.idleMainLooper();
        assertTrue(Hosts.player.got(PlayerConstans.MSG_TO_PLAYER_APP_CRASH));
    }

    /**
     * The player must be playing at the start. PAUSE must stop it and RESUME must start it again,
     * each after the main looper idles.
     */
    private static void pauseResume(MediaPlayer music) throws Exception {
        assertTrue(music.isPlaying());
        Hosts.player.send(PlayerConstans.MSG_TO_CLIENT_PAUSE);
        ShadowLooper.idleMainLooper();
        assertFalse(music.isPlaying());
        Hosts.player.send(PlayerConstans.MSG_TO_CLIENT_RESUME);
        ShadowLooper.idleMainLooper();
        assertTrue(music.isPlaying());
    }

    @Test
    public void pauseResumeReachTheDrawsMusic() throws Exception {
        device();
        Intent hotwind = handOver(new Intent().putExtra("params", params(sample("hotwind_draw.json"))));
        Activity draw = Robolectric.buildActivity(HotWindLuckDrawActivity.class, hotwind).setup().get();
        // Three seconds let the draw start its music before the check.
        ShadowLooper.idleMainLooper(3, SECONDS);
        pauseResume(ReflectionHelpers.getField(draw, "mBackgroundMusic"));

        JSONObject users = sampleFile("luckdraw.json").getJSONObject("cloud").getJSONObject("get_draw_user_info");
        Cloud.reply("get_draw_user_info", users.toString());
        Intent luckDraw = handOver(new Intent().putExtra("params", params(sample("luckdraw.json"))));
        Activity luck = Robolectric.buildActivity(LuckDrawActivity.class, luckDraw).setup().get();
        Object musicManager = ReflectionHelpers.getField(luck, "mMusicPlayerManager");
        // The music manager creates its MediaPlayer later, so await polls until the field is set.
        await(() -> ReflectionHelpers.getField(musicManager, "mMediaPlayer") != null);
        pauseResume(ReflectionHelpers.getField(musicManager, "mMediaPlayer"));
    }
}
