package com.pritanor.screen;

import com.dorsazo.stubs.HostedGameApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.pritanor.NetCoreTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostedGameApplication.class)
public class ScreenManagerTest {

    static void check(ScreenManager sm) {
        assertEquals(7, sm.getScreenInfo().id);
        assertEquals("key-7", sm.getScreenKey());
        assertEquals(1920, sm.getDisplayInfo().width);
        assertTrue(sm.getConfigInfo().autoStart);
        assertEquals(80, sm.getConfigInfo().maxVolume);
        assertEquals("08:00", sm.getConfigInfo().power_on_tm);
        assertEquals("shop 3", sm.getShopInfo().shopName);
        assertEquals("start", sm.getStateInfo().getPlayState());
        assertEquals("pin-7", sm.getPincarInfo().pin_no);
        assertEquals(2, sm.getPincarInfo().pin_type);
    }

    /** What the screen service pushes comes back from the getters, and again from the prefs. */
    @Test
    public void pushedInfoIsKeptAndReloaded() throws Exception {
        ScreenManager sm = ScreenManager.getInstance(RuntimeEnvironment.getApplication());
        await(() -> sm.getScreenInfo() != null && sm.getDisplayInfo() != null && sm.getConfigInfo() != null
                && sm.getShopInfo() != null && sm.getStateInfo() != null && sm.getPincarInfo() != null);
        check(sm);
        ScreenCache cache = ScreenCache.getInstance(RuntimeEnvironment.getApplication());
        cache.reset();
        assertNull(sm.getShopInfo());
        cache.parceCache();
        check(sm);
    }
}
