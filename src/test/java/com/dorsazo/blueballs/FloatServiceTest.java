/*
 * Checks FloatService, the overlay shown while a game starts. On the board model set in the first
 * test, WaitActivity sets GameApplication.isFrist and starts FloatService; the service adds one
 * RelativeLayout overlay and the MagicShell client connects. Once BallGameActivity is set up,
 * isFrist is false and FloatService has been stopped, and destroying the service removes the
 * overlay. When isFrist is already false, the service adds no overlay.
 */
package com.dorsazo.blueballs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorsazo.player.server.Params;
import com.dorsazo.roulette.Games;
import com.dorsazo.roulette.GameApplication;
import com.dorsazo.stubs.HostedGameApplication;
import com.dorsazo.stubs.Hosts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import ashy.earl.magicshell.clientapi.MagicShellClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** On an st-rk3368 board the wait screen covers the start with the float overlay. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedGameApplication.class)
public class FloatServiceTest {

    /**
     * Returns the first intent aimed at FloatService, and fails listing every intent if there is
     * none.
     */
    static Intent find(List<Intent> intents) {
        for (Intent intent : intents) {
            if (intent.getComponent() != null && FloatService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError("FloatService not in " + intents);
    }

    /** The floatview overlay; the activities' own windows are there too. */
    static int overlays(ShadowWindowManagerImpl wm) {
        // Only RelativeLayout views are counted, so the count assumes the overlay is the only one
        // of that kind.
        int n = 0;
        for (View view : wm.getViews()) {
            n += view instanceof RelativeLayout ? 1 : 0;
        }
        return n;
    }

    @Test
    public void waitActivityShowsTheOverlayUntilTheGameLaysOut() {
        // The board model is set before the wait activity is built.
        ShadowBuild.setModel("st-rk3368-a");
        Games.device();
        Params params = new Params();
        params.startImMessage = "[@ds_control@][[##json##:{\"gid\":\"g-1\",\"sid\":\"s-3\",\"g_t\":1001,\"ga_act\":\"shake\","
                + "\"ga_info\":[[\"一等奖\",0,0,\"手机一台\"]],\"j_u\":{\"id\":\"0\",\"t\":\"\",\"n\":\"\"}}]]";
        Activity wait = Robolectric.buildActivity(WaitActivity.class, new Intent().putExtra("params", params)).setup().get();
        assertTrue(GameApplication.isFrist);
        Intent started = find(shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices());

        // The service is built from the intent WaitActivity started, then created and given one
        // start command.
        ServiceController<FloatService> service = Robolectric.buildService(FloatService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWindowManagerImpl wm = Shadow.extract(service.get().getSystemService(Context.WINDOW_SERVICE));
        assertEquals(1, overlays(wm));
        // Once the looper is idled the client reports the host's version, so the connection has
        // finished.
        assertEquals(Hosts.magicShell.version, MagicShellClient.get().getVersion());

        Robolectric.buildActivity(BallGameActivity.class, shadowOf(wait).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(GameApplication.isFrist);
        List<Intent> stopped = new ArrayList<>();
        // Takes every stopped-service intent until none is left, and find fails unless one is for
        // FloatService.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null; ) {
            stopped.add(i);
        }
        find(stopped);
        // Destroying the service removes the overlay, leaving 0.
        service.destroy();
        assertEquals(0, overlays(wm));
    }

    @Test
    public void serviceStartedAfterTheGameLaidOutShowsNothingAndStopsQuietly() {
        Games.device();
        // Setting the static flag directly makes it look as if a game has already laid out.
        GameApplication.isFrist = false;
        ServiceController<FloatService> service = Robolectric.buildService(FloatService.class).create().startCommand(0, 1);
        ShadowWindowManagerImpl wm = Shadow.extract(service.get().getSystemService(Context.WINDOW_SERVICE));
        assertEquals(0, overlays(wm));
        service.destroy();
    }
}
