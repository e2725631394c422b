/*
 * Drives one blue-balls game from the wait screen to play end, with Robolectric's main-looper
 * clock standing in for real time. The wait activity finishes at once and starts BallGameActivity.
 * Once the user icon has loaded, the game has sent its ready message. Delivering a dsg_event over
 * the IM host and advancing the clock moves the balls, starts BallsResultActivity, sends the
 * result and asks the player to prepare the next game. The result screen ignores BACK and closes
 * on its own timer. Its result code, fed back to the game, makes the game send play end and
 * finish.
 */
package com.dorsazo.hotwindblueballs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.dorsazo.hotwindgame.R;
import com.dorsazo.player.server.Params;
import com.dorsazo.roulette.Games;
import com.dorsazo.player.server.PlayerConstans;
import com.dorsazo.stubs.HostedGameApplication;
import com.dorsazo.stubs.Hosts;

import org.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import testutil.ImageServer;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostedGameApplication.class)
public class HotwindBallsTest {

    @Test
    public void dsgEventMovesTheBallsThenResultIsSentAndPlayEnds() throws Exception {
        // Gives every MediaPlayer source a 1000 ms duration and registers free space on "/", so
        // the game's sounds and storage checks work under Robolectric.
        Games.device();
        Params params = Games.params(Games.sample("hotwind_balls.json"));
        // Overrides the rotation of 90 that Games.params sets, so the game starts at 270.
        params.rotation = 270;
        Intent start = new Intent().putExtra("params", params);
        // setup runs create, start and resume, so when it returns the wait activity has already
        // handed over and is finishing.
        Activity wait = Robolectric.buildActivity(WaitActivity.class, start).setup().get();
        assertTrue(wait.isFinishing());
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call would
        // not return it again.
        Intent game = shadowOf(wait).getNextStartedActivity();
        assertEquals(BallGameActivity.class.getName(), game.getComponent().getClassName());

        ActivityController<BallGameActivity> controller = Robolectric.buildActivity(BallGameActivity.class, game).setup();
        ImageView icon = controller.get().findViewById(R.id.userIcon);
        ImageServer.await(() -> icon.getDrawable() != null); // user icon and prompts fetched from the cloud
        assertTrue(Hosts.im.sent.get(0)[1].contains("dsg_game_ready"));
        // The list is read by reflection and is the game's own list, so ball positions read from
        // it later reflect the moves.
        List<Sprite> balls = ReflectionHelpers.getField(controller.get(), "mBallList");
        assertEquals(24, balls.size());
        // The first ball's y before the event is the baseline for the movement check.
        float y = balls.get(0).getY();

        // The event arrives on the "chat" channel with bi "0" and sid "s-3".
        Hosts.im.deliver("chat", "{\"cmd\":\"dsg_event\",\"sid\":\"s-3\",\"info\":{\"bi\":\"0\"}}");
        // Three seconds of looper time let the event's animation start, so the first ball has left
        // its starting y.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotEquals(y, balls.get(0).getY());
        // Six more seconds (nine in all after the event) let the draw finish and the result
        // activity start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent result = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(BallsResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getStringExtra("result").contains("手机一台"));
        // Index 1 of each sent entry is the message body; the last one must be the result carrying
        // the prize text, and the body is the failure message.
        String sent = Hosts.im.sent.get(Hosts.im.sent.size() - 1)[1];
        assertTrue(sent, sent.contains("dsg_game_result") && sent.contains("一等奖"));
        assertTrue(Hosts.player.got(PlayerConstans.MSG_TO_PLAYER_READY_PREPARE_NEXT));

        Activity shown = Robolectric.buildActivity(BallsResultActivity.class, result).setup().get();
        // A full BACK press, down then up, must leave the result screen open.
        shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(shown.isFinishing()); // BACK is swallowed on the result screen
        // Seven seconds let the result screen's own timer finish it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertTrue(shown.isFinishing());
        // Hands the result screen's code back to the game, standing in for the platform's
        // onActivityResult; the idle that follows lets the game act on it.
        shadowOf(controller.get()).receiveResult(result, shadowOf(shown).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Hosts.player.got(PlayerConstans.MSG_TO_PLAYER_PLAY_END));
        assertTrue(controller.get().isFinishing());
    }
}
