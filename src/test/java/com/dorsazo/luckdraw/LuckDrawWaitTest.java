/*
 * Starts LuckDrwaWaitActivity straight from sample params, with Hosts.mService pointed at Cloud
 * for the class. The first test checks that the WaitView is on screen and that participants are
 * requested for the gid in the params. The second test checks that a scripted participant list
 * leads to a download of a participant's icon.
 */
package com.dorsazo.luckdraw;

import android.app.Activity;
import android.content.Intent;

import com.dorsazo.blueballs.WaitView;
import com.dorsazo.stubs.Cloud;
import com.dorsazo.stubs.HostedGameApplication;
import com.dorsazo.stubs.Hosts;
import com.dorsazo.stubs.MServiceStub;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.dorsazo.roulette.Games.await;
import static com.dorsazo.roulette.Games.find;
import static com.dorsazo.roulette.Games.params;
import static com.dorsazo.roulette.Games.sample;
import static com.dorsazo.roulette.Games.sampleFile;
import static org.junit.Assert.assertTrue;

/** The luck-draw wait screen started with the player's params. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedGameApplication.class)
public class LuckDrawWaitTest {

    @BeforeClass
    public static void cloudNode() {
        Hosts.mService = new MServiceStub("API", Cloud.start());
    }

    @Test
    public void waitViewShowsAndParticipantsAreRequested() throws Exception {
        // The sample holds gid as the string "1249"; the replace gives "5521", which the request
        // below must carry as the number 5521.
        Intent start = new Intent().putExtra("params", params(sample("luckdraw.json").replace("\"gid\":\"1249\"", "\"gid\":\"5521\"")));
        Activity wait = Robolectric.buildActivity(LuckDrwaWaitActivity.class, start).setup().get();
        // isShown is true only if the view and all its ancestors are visible and it is attached to
        // a window.
        assertTrue(find(wait.getWindow().getDecorView(), WaitView.class).isShown());
        await(() -> Cloud.requests.stream().anyMatch(r -> "get_draw_user_info".equals(r.method())
                && r.data.toString().contains("\"gid\":5521")));
    }

    @Test
    public void participantIconsAreDownloadedOnceTheListArrives() throws Exception {
        // The reply must be registered before launch, or the first request misses it.
        Cloud.reply("get_draw_user_info", sampleFile("luckdraw.json").getJSONObject("cloud").getJSONObject("get_draw_user_info").toString());
        Intent start = new Intent().putExtra("params", params(sample("luckdraw.json")));
        Robolectric.buildActivity(LuckDrwaWaitActivity.class, start).setup();
        // "/bob.png" is requested only after the participant list has arrived.
        await(() -> Cloud.requests.stream().anyMatch(r -> r.path.equals("/bob.png")));
    }
}
