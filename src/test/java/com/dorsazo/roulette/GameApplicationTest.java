/*
 * Checks what HostedGameApplication sets up at start. NetCore gets its device id and auth token,
 * NetCoreCache gets the token and the "API" server nodes, and ScreenManager gets screen info with
 * id 7. setLedState reaches the LED host. The await helper here is the one Games.await uses.
 */
package com.dorsazo.roulette;

import android.os.Looper;

import com.dorsazo.stubs.HostedGameApplication;
import com.dorsazo.stubs.Hosts;
import com.pritanor.NetCore;
import com.pritanor.NetCoreCache;
import com.pritanor.ServerNode;
import com.pritanor.screen.ScreenManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostedGameApplication.class)
public class GameApplicationTest {

    /** Runs the main looper until the condition holds; the caches are written on their own threads. */
    static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is 10 s of wall-clock time, because the caches are filled on real threads,
        // not on the looper clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs whatever other threads posted to the main looper; the 20 ms sleep gives
            // those threads time before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void startBindsServerScreenAndLedServices() throws Exception {
        NetCore netCore = NetCore.getInstance(RuntimeEnvironment.getApplication(), false);
        NetCoreCache cache = NetCoreCache.getInstance(RuntimeEnvironment.getApplication());
        // All three must hold at once: the cached token equals the host's, the API nodes exist and
        // the screen info is set.
        await(() -> Hosts.mService.authToken().equals(cache.getAuthToken()) && cache.getServerNodes("API") != null
                && ScreenManager.getInstance(RuntimeEnvironment.getApplication()).getScreenInfo() != null);
        assertEquals("did-1", netCore.getDid());
        assertEquals("auth-1", netCore.getAuthToken());
        List<ServerNode> nodes = cache.getServerNodes("API");
        assertEquals("http://127.0.0.1:9/", nodes.get(0).baseUrl);
        assertEquals(7, ScreenManager.getInstance(RuntimeEnvironment.getApplication()).getScreenInfo().id);

        GameApplication.setLedState(1);
        // Exactly [1] means this call is the only LED state the host has recorded.
        assertEquals(List.of(1), Hosts.led.ledStates);
    }
}
