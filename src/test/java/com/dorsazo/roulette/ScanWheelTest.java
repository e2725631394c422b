package com.dorsazo.roulette;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorsazo.player.server.PlayerConstans;
import com.dorsazo.stubs.Cloud;
import com.dorsazo.stubs.HostedGameApplication;
import com.dorsazo.stubs.Hosts;
import com.dorsazo.stubs.RegionDecoderShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static com.dorsazo.roulette.Games.await;
import static com.dorsazo.roulette.Games.device;
import static com.dorsazo.roulette.Games.find;
import static com.dorsazo.roulette.Games.handOver;
import static com.dorsazo.roulette.Games.idleUntil;
import static com.dorsazo.roulette.Games.imSent;
import static com.dorsazo.roulette.Games.params;
import static com.dorsazo.roulette.Games.sample;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The scan wheel as the player starts it, against the cloud, IM and player stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedGameApplication.class, shadows = RegionDecoderShadow.class)
public class ScanWheelTest {

    /** The last started game's controller, for its lifecycle. */
    private ActivityController<ScanRouletteActivity> controller;

    private Activity start(String json) throws Exception {
        Hosts.im.sent.clear();
        Hosts.player.received.clear();
        Intent scan = handOver(new Intent().putExtra("params", params(json)));
        controller = Robolectric.buildActivity(ScanRouletteActivity.class, scan).setup();
        Activity game = controller.get();
        await(() -> imSent("dsg_game_ready"));
        assertTrue(Cloud.requests.stream().anyMatch(r -> r.path.startsWith("/bg_")));
        return game;
    }

    @Test
    public void eventSpinsToThePrizeAndIdleTimeoutEnds() throws Exception {
        device();
        Activity game = start(sample("wheel.json").replace("\"loop\":\"2\"", "\"loop\":\"1\""));
        Hosts.im.deliver("chat", "{\"cmd\":\"dsg_event\",\"sid\":\"s-1\",\"info\":{\"bi\":\"2\"}}");
        ToastView toast = find(game.getWindow().getDecorView(), ToastView.class);
        idleUntil(() -> toast.getVisibility() == View.VISIBLE); // 6 s spin, toast 2 s later
        assertTrue(find(toast, TextView.class).getText().toString().contains("耳机\n\n三等奖"));
        assertTrue(imSent("\"result\":\"三等奖\""));
        assertFalse(Hosts.player.got(PlayerConstans.MSG_TO_PLAYER_PLAY_END));

        ShadowLooper.idleMainLooper(5, SECONDS); // e_s: the toast goes, the one chance is used
        assertTrue(Hosts.player.got(PlayerConstans.MSG_TO_PLAYER_PLAY_END));
        assertTrue(imSent("next_user"));
        assertTrue(game.isFinishing());

        // no event: after w_e (20 s) without play the game ends
        game = start(sample("wheel.json"));
        ShadowLooper.idleMainLooper(19, SECONDS);
        assertFalse(game.isFinishing());
        assertTrue(Hosts.player.got(PlayerConstans.MSG_TO_PLAYER_READY_PREPARE_NEXT));
        ShadowLooper.idleMainLooper(1, SECONDS);
        assertTrue(Hosts.player.got(PlayerConstans.MSG_TO_PLAYER_PLAY_END));
        assertTrue(imSent("next_user"));
        assertTrue(game.isFinishing());
    }

    @Test
    public void idleTimeoutStillEndsAfterPauseAndResume() throws Exception {
        device();
        Activity game = start(sample("wheel.json"));
        ShadowLooper.idleMainLooper(10, SECONDS);
        controller.pause().resume(); // the pause stops the countdown, the resume starts it again in full
        ShadowLooper.idleMainLooper(20, SECONDS);
        assertFalse(game.isFinishing());
        ShadowLooper.idleMainLooper(1, SECONDS);
        assertTrue(Hosts.player.got(PlayerConstans.MSG_TO_PLAYER_PLAY_END));
        assertTrue(game.isFinishing());
    }

    @Test
    public void secondSpinStopsInTheSectorOfTheChosenPrize() throws Exception {
        device();
        Activity game = start(sample("wheel.json")); // loop 2: two spins
        LunpanView disk = find(game.getWindow().getDecorView(), LunpanView.class);
        TextView text = find(find(game.getWindow().getDecorView(), ToastView.class), TextView.class);
        Hosts.im.deliver("chat", "{\"cmd\":\"dsg_event\",\"sid\":\"s-1\",\"info\":{\"bi\":\"0\"}}");
        idleUntil(() -> text.getText().toString().contains("次机会")); // spin, result, then the reminder
        Hosts.im.deliver("chat", "{\"cmd\":\"dsg_event\",\"sid\":\"s-1\",\"info\":{\"bi\":\"2\"}}");
        idleUntil(() -> text.getText().toString().contains("三等奖"));
        assertTrue(imSent("\"result\":\"三等奖\""));
        // gamePlay stops the prize angle a (ga_info's min..max, shifted by mOrientation in both the
        // Plan and the rotation it subtracts) under the pointer at 120: the disk ends at 120 - a
        float angle = ((120 - disk.getRotation()) % 360 + 360) % 360;
        assertTrue("pointer at " + angle, angle > 120 && angle < 180); // 三等奖: 120 to 180
    }
}
