/*
 * Checks that a start message from the player is routed through ScanRouletteActivity to the right
 * game activity, or to none. route() builds the scan intent with handOver, creates the router, and
 * reads the activity it started from the application shadow. When a game is started, the router
 * must be finishing and the forwarded params must carry screen id 7. The test then sends five
 * messages that differ only in g_t, ga_act and g_mod.
 */
package com.dorsazo.roulette;

import android.app.Activity;
import android.content.Intent;

import com.dorsazo.player.server.Params;
import com.dorsazo.stubs.HostedGameApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.dorsazo.roulette.Games.handOver;
import static com.dorsazo.roulette.Games.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player starts MainActivity; the start message picks the game's activity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedGameApplication.class)
public class RouterTest {

    /**
     * Returns the class name of the game the router starts, or null when it starts none; in that
     * case the router must stay open.
     */
    private static String route(String json) {
        Intent scan = handOver(new Intent().putExtra("params", params(json)));
        assertEquals(ScanRouletteActivity.class.getName(), scan.getComponent().getClassName());
        Activity router = Robolectric.buildActivity(ScanRouletteActivity.class, scan).create().get();
        // getNextStartedActivity removes the intent it returns, so each call of route sees only
        // the activity started by its own router.
        Intent game = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (game == null) {
            assertFalse(router.isFinishing());
            return null;
        }
        assertTrue(router.isFinishing());
        // The params reach the game with screenId 7, the screen id that ScreenManagerTest's check
        // expects.
        assertEquals(7, ((Params) game.getParcelableExtra("params")).screenId);
        return game.getComponent().getClassName();
    }

    @Test
    public void startMessageChoosesTheGame() {
        // With g_t 1001 and the scan action, no game is started and the router stays open.
        assertNull(route("{\"cmd\":\"dsg_start\",\"g_t\":1001,\"gid\":\"1249\",\"sid\":\"s-1\",\"ga_act\":\"scan\"}"));
        assertEquals("com.dorsazo.luckdraw.LuckDrawActivity",
                route("{\"cmd\":\"dsg_start\",\"g_t\":1008,\"gid\":\"1249\",\"sid\":\"s-2\",\"dura\":10}"));
        // g_t 1014 selects the hotwind draw without any g_mod.
        assertEquals("com.dorsazo.hotwindluckdraw.HotWindLuckDrawActivity",
                route("{\"gid\":\"g-14\",\"sid\":\"s-14\",\"g_t\":1014,\"ga_act\":\"draw\"}"));
        assertEquals("com.dorsazo.blueballs.WaitActivity",
                route("{\"gid\":\"g-1\",\"sid\":\"s-3\",\"g_t\":1001,\"ga_act\":\"shake\"}"));
        // This is the message above with g_mod hotwind added, which alone moves it to the hotwind
        // variant.
        assertEquals("com.dorsazo.hotwindblueballs.WaitActivity",
                route("{\"gid\":\"g-1\",\"sid\":\"s-3\",\"g_t\":1001,\"ga_act\":\"shake\",\"g_mod\":\"hotwind\"}"));

        // neither params nor param_key: nothing to play
        assertNull(handOver(new Intent()));
    }
}
