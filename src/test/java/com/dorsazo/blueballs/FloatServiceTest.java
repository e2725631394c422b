package com.dorsazo.blueballs;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorsazo.roulette.GameApplication;
import com.dorsazo.stubs.HostedGameApplication;
import com.dorsazo.stubs.Hosts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import ashy.earl.magicshell.clientapi.MagicShellClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostedGameApplication.class)
public class FloatServiceTest {

    @Test
    public void startAddsTheOverlayAndStopRemovesIt() {
        GameApplication.isFrist = true;
        ServiceController<FloatService> service = Robolectric.buildService(FloatService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWindowManagerImpl wm = Shadow.extract(service.get().getSystemService(Context.WINDOW_SERVICE));
        List<View> views = wm.getViews();
        assertEquals(1, views.size());
        assertTrue(views.get(0) instanceof RelativeLayout);
        assertEquals(Hosts.magicShell.version, MagicShellClient.get().getVersion());

        GameApplication.isFrist = false;
        service.destroy();
        assertTrue(wm.getViews().isEmpty());
    }
}
