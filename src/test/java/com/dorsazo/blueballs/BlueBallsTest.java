/*
 * Plays a full ball game. WaitActivity downloads the ball images and starts BallGameActivity,
 * which fetches the user icon and prompts and shows 24 balls from the downloaded images. A
 * dsg_event message over IM sets the balls moving, and some seconds later the result is shown and
 * sent over IM. BallsResultActivity closes itself, and handing its result back ends play. The
 * second test removes the fourth prompt entry and checks that the user icon still loads; before
 * each test the BallsResourceManager singleton is cleared.
 */
package com.dorsazo.blueballs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.dorsazo.player.server.Params;
import com.dorsazo.roulette.Games;
import com.dorsazo.player.server.PlayerConstans;
import com.dorsazo.roulettegame.R;
import com.dorsazo.stubs.HostedGameApplication;
import com.dorsazo.stubs.Hosts;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import testutil.ImageServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostedGameApplication.class)
public class BlueBallsTest {

    /** Each game builds its own resource manager, as in a fresh process. */
    @Before
    public void freshManager() {
        // Clearing the static sSelf makes the next game build a new manager instead of reusing the
        // one from an earlier test.
        ReflectionHelpers.setStaticField(BallsResourceManager.class, "sSelf", null);
    }

    @Test
    public void ballImagesDownloadThenDsgEventMovesTheBallsAndTheResultEndsPlay() throws Exception {
        Games.device();
        Params params = Games.params(Games.sample("balls.json"));
        params.rotation = 270;
        Activity wait = Robolectric.buildActivity(WaitActivity.class, new Intent().putExtra("params", params)).setup().get();
        // Each round gives the looper 10 ms of clock and the download threads 10 ms of real time,
        // so the wait lasts about 5 s at most.
        for (int i = 0; i < 500 && !wait.isFinishing(); i++) { // the downloader reports on the main looper, 10 ms apart
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        Intent game = shadowOf(wait).getNextStartedActivity();
        assertEquals(BallGameActivity.class.getName(), game.getComponent().getClassName());
        // The default here is false, so true shows the downloads finished before the game started.
        assertTrue(game.getBooleanExtra("isDownloadFinish", false));

        ActivityController<BallGameActivity> controller = Robolectric.buildActivity(BallGameActivity.class, game).setup();
        ImageView icon = controller.get().findViewById(R.id.userIcon);
        ImageServer.await(() -> icon.getDrawable() != null); // user icon and prompts fetched from the cloud
        // The first IM message sent is the game-ready notice.
        assertTrue(Hosts.im.sent.get(0)[1].contains("dsg_game_ready"));
        List<ITextureRegion> frames = ReflectionHelpers.getField(controller.get(), "mITextureRegions");
        assertEquals(64, frames.get(0).getWidth(), 0); // the downloaded image, not the 16 px asset
        List<Sprite> balls = ReflectionHelpers.getField(controller.get(), "mBallList");
        assertEquals(24, balls.size());
        // a ball that starts past a bounce edge only turns back and forth, so all of them are looked at
        List<String> before = positions(balls);

        // The event reaches the game as an IM message on the "chat" channel.
        Hosts.im.deliver("chat", "{\"cmd\":\"dsg_event\",\"sid\":\"s-3\",\"info\":{\"bi\":\"1\"}}");
        // Three seconds of looper time is long enough for the positions to change; four more
        // seconds bring the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotEquals(before, positions(balls));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent result = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(BallsResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getStringExtra("result").contains("再接再厉"));
        // The newest IM message is the game result, carrying the prize text.
        String sent = Hosts.im.sent.get(Hosts.im.sent.size() - 1)[1];
        assertTrue(sent, sent.contains("dsg_game_result") && sent.contains("谢谢惠顾"));
        assertTrue(Hosts.player.got(PlayerConstans.MSG_TO_PLAYER_READY_PREPARE_NEXT));

        Activity shown = Robolectric.buildActivity(BallsResultActivity.class, result).setup().get();
        // Seven seconds of looper time lets the result screen time out and finish itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertTrue(shown.isFinishing());
        // Handing the result screen's code back to the game activity is what makes it tell the
        // player that play ended and finish.
        shadowOf(controller.get()).receiveResult(result, shadowOf(shown).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Hosts.player.got(PlayerConstans.MSG_TO_PLAYER_PLAY_END));
        assertTrue(controller.get().isFinishing());
    }

    /** A start message whose prompt has no fourth (unwin) entry still shows the user icon once loaded. */
    @Test
    public void promptWithoutUnwinEntryStillShowsTheUserIcon() throws Exception {
        Games.device();
        JSONObject start = Games.sampleFile("balls.json").getJSONObject("start");
        // Index 3 is the fourth prompt entry, the one the test name calls unwin.
        start.getJSONArray("prompt").remove(3);
        // what WaitActivity hands over (a second WaitActivity in one JVM gets no downloads: FileDownloader's service)
        Intent game = new Intent().putExtra("data", Games.params(start.toString()).startImMessage)
                .putExtra("mScreenId", 7L).putExtra("orientation", 270).putExtra("isDownloadFinish", false);
        ActivityController<BallGameActivity> controller = Robolectric.buildActivity(BallGameActivity.class, game).setup();
        ImageView icon = controller.get().findViewById(R.id.userIcon);
        ImageServer.await(() -> icon.getDrawable() != null); // toast bar and user icon loaded, no unwin bar to wait for
    }

    /**
     * Each ball becomes an "x,y" string, so comparing two ordered lists shows whether any ball
     * moved.
     */
    private static List<String> positions(List<Sprite> balls) {
        return balls.stream().map(ball -> ball.getX() + "," + ball.getY()).collect(Collectors.toList());
    }
}
