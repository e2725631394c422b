/*
 * Drives the hot-wind luck draw activity, started directly with Params that hold START. launch
 * builds the activity and runs 100 ms of clock. frames steps the clock in 16 ms slices so the
 * paused Choreographer draws the animators. sentTo picks the messages sent to "cloudapi-engine"
 * with a given cmd, find collects every view of a type, and resId reads which resource a drawable
 * came from. The tests cover the ready timing, a draw that lights one cell, the result and play
 * end, the idle timeout with and without a pause, and stop and crash from the player.
 */
package com.dorsazo.hotwindluckdraw;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsazo.hotwindgame.R;
import com.dorsazo.player.server.Params;
import com.dorsazo.player.server.PlayerConstans;
import com.dorsazo.stubs.HostedGameApplication;
import com.dorsazo.stubs.Hosts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostedGameApplication.class)
public class HotWindLuckDrawActivityTest {
    static final String START = "[@ds_control@][[##json##:{\"gid\":\"g-14\",\"sid\":\"s-14\",\"g_t\":1014,\"ga_act\":\"draw\","
            + "\"w_e\":\"30\",\"e_s\":\"5\",\"ga_info\":[[\"一等奖\",0,0,\"大奖\"],[\"二等奖\",0,0,\"中奖\"],"
            + "[\"三等奖\",0,0,\"小奖\"],[\"谢谢惠顾\",0,0,\"无\"]]}]]";

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true); // frames (the animators) run as the clock goes, not all at once
        // A one-hour duration (3600000 ms) keeps the background music from completing within any
        // test's clock.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // Hosts is static and shared across tests, so clearing it lets sentTo and its counts see
        // only this test's messages.
        Hosts.im.sent.clear();
    }

    /** Starts the game as the player does, with its params, and lets the service binds arrive. */
    static HotWindLuckDrawActivity start() {
        return launch().get();
    }

    /** As start, keeping the controller that takes the activity through its lifecycle. */
    static ActivityController<HotWindLuckDrawActivity> launch() {
        // Only screenId and the start message are set; the other Params fields keep their
        // defaults.
        Params params = new Params();
        params.screenId = 7;
        params.startImMessage = START;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotWindLuckDrawActivity.class)
                .putExtra("params", params);
        ActivityController<HotWindLuckDrawActivity> controller = Robolectric.buildActivity(HotWindLuckDrawActivity.class, intent).setup();
        ShadowLooper.idleMainLooper(100, MILLISECONDS); // a frame: the window attaches, the game client binds
        return controller;
    }

    /** Runs the clock on frame by frame (a paused Choreographer draws a frame only where the clock stops). */
    static void frames(long ms) {
        // Idles ceil(ms/16) slices of 16 ms. For example, frames(12000) runs 750 slices, exactly
        // 12 s, while frames(20) runs two slices and so advances 32 ms.
        for (long t = 0; t < ms; t += 16) {
            ShadowLooper.idleMainLooper(16, MILLISECONDS);
        }
    }

    /**
     * Keeps only messages whose destination (index 0) is "cloudapi-engine" and whose body holds
     * the exact "cmd":"X" with its closing quote, so "dsg_game" would not match "dsg_game_ready".
     * Messages stay in the order they were sent.
     */
    static List<String> sentTo(String cmd) {
        List<String> out = new ArrayList<>();
        for (String[] m : Hosts.im.sent) {
            if ("cloudapi-engine".equals(m[0]) && m[1].contains("\"cmd\":\"" + cmd + "\"")) {
                out.add(m[1]);
            }
        }
        return out;
    }

    /**
     * Walks depth-first in pre-order and includes v itself. It fills and returns the given list,
     * so callers pass a new one each time.
     */
    static <T extends View> List<T> find(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
        return out;
    }

    static int resId(android.widget.ImageView v) {
        // Relies on Robolectric's shadow drawable recording the resource id it was created from.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void eventDrawsPrizeCellThenResultAndPlayEnd() throws Exception {
        HotWindLuckDrawActivity activity = start();
        // Launch already ran 100 ms, so no ready has gone out by 2.9 s, but exactly one has by 3.1
        // s.
        ShadowLooper.idleMainLooper(2800, MILLISECONDS);
        assertEquals(0, sentTo("dsg_game_ready").size());
        ShadowLooper.idleMainLooper(200, MILLISECONDS);
        assertEquals(1, sentTo("dsg_game_ready").size());
        assertTrue(sentTo("dsg_game_ready").get(0).contains("\"sid\":\"s-14\""));

        // bi "1" must select the second ga_info entry; the asserts below expect the second-prize
        // cell and text.
        Hosts.im.deliver("chat", "{\"cmd\":\"dsg_event\",\"sid\":\"s-14\",\"info\":{\"bi\":\"1\"}}");
        // Twelve seconds in frames let the cell animation play out frame by frame, because the
        // Choreographer is paused.
        frames(12000);
        View root = activity.getWindow().getDecorView();
        List<JiangPinView> lit = new ArrayList<>();
        for (JiangPinView cell : find(root, JiangPinView.class, new ArrayList<>())) {
            // A cell counts as lit only when its jp_Selected image came from hotwind_selected;
            // exactly one cell may be lit.
            if (cell.jp_Selected.getDrawable() != null && resId(cell.jp_Selected) == R.drawable.hotwind_selected) {
                lit.add(cell);
            }
        }
        assertEquals(1, lit.size());
        assertEquals(R.drawable.hotwind_erdengjiang, resId(lit.get(0).jp_bg));
        HotWindToastView toast = find(root, HotWindToastView.class, new ArrayList<>()).get(0);
        assertEquals(View.VISIBLE, toast.getVisibility());
        assertTrue(find(toast, TextView.class, new ArrayList<>()).get(0).getText().toString().contains("二等奖"));
        assertTrue(sentTo("dsg_game_result").get(0).contains("\"result\":\"二等奖\""));
        assertTrue(Hosts.player.got(PlayerConstans.MSG_TO_PLAYER_READY_PREPARE_NEXT));
        // After the result the player has been told to prepare the next game, but play end is
        // still held back.
        assertFalse(Hosts.player.got(PlayerConstans.MSG_TO_PLAYER_PLAY_END));

        // Five more seconds end the game: play end goes out and a second result, "next_user",
        // follows the prize result.
        ShadowLooper.idleMainLooper(5, SECONDS);
        assertTrue(Hosts.player.got(PlayerConstans.MSG_TO_PLAYER_PLAY_END));
        assertTrue(sentTo("dsg_game_result").get(1).contains("\"result\":\"next_user\""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void idleTimeoutEndsGame() {
        HotWindLuckDrawActivity activity = start();
        // With no event, 20 s brings prepare-next while the activity keeps running. Play end, a
        // "next_user" result and finishing follow by 30 s.
        ShadowLooper.idleMainLooper(20, SECONDS);
        assertTrue(Hosts.player.got(PlayerConstans.MSG_TO_PLAYER_READY_PREPARE_NEXT));
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(10, SECONDS);
        assertTrue(Hosts.player.got(PlayerConstans.MSG_TO_PLAYER_PLAY_END));
        assertTrue(sentTo("dsg_game_result").get(0).contains("\"result\":\"next_user\""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void idleTimeoutEndsGameAfterPauseAndResume() {
        ActivityController<HotWindLuckDrawActivity> controller = launch();
        ShadowLooper.idleMainLooper(10, SECONDS);
        controller.pause().resume(); // the pause stops the countdown, the resume starts it again in full
        // After the resume, 29 s is not yet enough but 30 s is, so the 10 s before the pause do
        // not count; the game ends 40 s after launch.
        ShadowLooper.idleMainLooper(29, SECONDS);
        assertFalse(controller.get().isFinishing());
        ShadowLooper.idleMainLooper(1, SECONDS);
        assertTrue(Hosts.player.got(PlayerConstans.MSG_TO_PLAYER_PLAY_END));
        assertTrue(sentTo("dsg_game_result").get(0).contains("\"result\":\"next_user\""));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void playerStopOrCrashFinishesGame() throws Exception {
        HotWindLuckDrawActivity stopped = start();
        // STOP is delivered through the player host; the main looper must idle before the activity
        // handles it.
        Hosts.player.send(PlayerConstans.MSG_TO_CLIENT_STOP);
        ShadowLooper.idleMainLooper();
        assertTrue(stopped.isFinishing());

        // A second launch in the same test; after crash the activity is already finishing without
        // any idle.
        HotWindLuckDrawActivity crashed = start();
        Hosts.player.crash(RuntimeEnvironment.getApplication());
        assertTrue(crashed.isFinishing());
    }
}
