/*
 * Checks a start message with no ball image fields. WaitActivity finishes at once and starts the
 * game with isDownloadFinish set to false. BallGameActivity then builds its 24 ball frames and its
 * background from the bundled assets, and a stop message from the player finishes it.
 */
package com.dorsazo.blueballs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dorsazo.player.server.Params;
import com.dorsazo.roulette.Games;
import com.dorsazo.player.server.PlayerConstans;
import com.dorsazo.stubs.HostedGameApplication;
import com.dorsazo.stubs.Hosts;

import org.andengine.opengl.texture.region.ITextureRegion;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostedGameApplication.class)
public class BlueBallsAssetsTest {

    @Test
    public void withoutBallStyleTheGameUsesTheBundledAssetsAndPlayerStopFinishesIt() throws Exception {
        Games.device();
        Params params = new Params();
        // The start JSON carries a game id, a session id, a game type, an action, one prize entry
        // and an empty user.
        params.startImMessage = "[@ds_control@][[##json##:{\"gid\":\"g-1\",\"sid\":\"s-3\",\"g_t\":1001,\"ga_act\":\"shake\","
                + "\"ga_info\":[[\"一等奖\",0,0,\"手机一台\"]],\"j_u\":{\"id\":\"0\",\"t\":\"\",\"n\":\"\"}}]]";
        params.rotation = 270;
        Activity wait = Robolectric.buildActivity(WaitActivity.class, new Intent().putExtra("params", params)).setup().get();
        assertTrue(wait.isFinishing());
        Intent game = shadowOf(wait).getNextStartedActivity();
        // The default given is true, so false here means the extra was really set to false.
        assertFalse(game.getBooleanExtra("isDownloadFinish", true));

        BallGameActivity activity = Robolectric.buildActivity(BallGameActivity.class, game).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The texture regions are private fields, read by reflection.
        List<ITextureRegion> frames = ReflectionHelpers.getField(activity, "mITextureRegions");
        assertEquals(24, frames.size());
        assertEquals(16, frames.get(23).getWidth(), 0); // gfx/qiu24*.png from the assets
        // The background width of 24 likewise comes from the bundled asset.
        assertEquals(24, ((ITextureRegion) ReflectionHelpers.getField(activity, "mBackgroundTexture")).getWidth(), 0);

        // The stop message is handled on the main looper, so the activity is finishing only after
        // this idle.
        Hosts.player.send(PlayerConstans.MSG_TO_CLIENT_STOP);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
