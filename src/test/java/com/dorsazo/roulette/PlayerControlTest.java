package com.dorsazo.roulette;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;

import com.dorsazo.player.server.PlayerConstans;
import com.dorsazo.stubs.HostedGameApplication;
import com.dorsazo.stubs.Hosts;
import com.dorsazo.stubs.RegionDecoderShadow;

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
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 11: the player stops, pauses, resumes a running game, or dies; a crash of the game reaches it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedGameApplication.class, shadows = RegionDecoderShadow.class)
public class PlayerControlTest {

    private static Activity startWheel() throws Exception {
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
        MediaPlayer music = ReflectionHelpers.getField(game, "mBackgroundMusic");
        assertTrue(music.isPlaying());
        Hosts.player.send(PlayerConstans.MSG_TO_CLIENT_PAUSE);
        ShadowLooper.idleMainLooper();
        assertFalse(music.isPlaying());
        Hosts.player.send(PlayerConstans.MSG_TO_CLIENT_RESUME);
        ShadowLooper.idleMainLooper();
        assertTrue(music.isPlaying());

        // after a spin the music is gone; a RESUME then leaves the game running
        Hosts.im.deliver("chat", "{\"cmd\":\"dsg_event\",\"sid\":\"s-1\",\"info\":{\"bi\":\"0\"}}");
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
        Thread failing = new Thread(() -> {
            throw new IllegalStateException("game fault");
        });
        failing.start();
        failing.join();
        ShadowLooper.idleMainLooper();
        assertTrue(Hosts.player.got(PlayerConstans.MSG_TO_PLAYER_APP_CRASH));
    }
}
