/*
 * Runs a luck draw as the player does: MainActivity hands the params to ScanRouletteActivity,
 * which starts LuckDrawActivity. Before launch, Cloud is scripted to answer get_draw_user_info.
 * The test then waits until the draw has sent its ready message to the player, checks which
 * participants and images it requested, delivers the sample's event and follows the award screen
 * back to play end. A second test shows that a participant icon answered with 404 still lets the
 * draw get ready and hide its wait view.
 */
package com.dorsazo.luckdraw;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsazo.player.server.PlayerConstans;
import com.dorsazo.roulette.ScanRouletteActivity;
import com.dorsazo.stubs.Cloud;
import com.dorsazo.stubs.HostedGameApplication;
import com.dorsazo.stubs.Hosts;
import com.dorsazo.stubs.MServiceStub;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static com.dorsazo.roulette.Games.await;
import static com.dorsazo.roulette.Games.device;
import static com.dorsazo.roulette.Games.find;
import static com.dorsazo.roulette.Games.handOver;
import static com.dorsazo.roulette.Games.imSent;
import static com.dorsazo.roulette.Games.params;
import static com.dorsazo.roulette.Games.sample;
import static com.dorsazo.roulette.Games.sampleFile;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 1008 luck draw as the player starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedGameApplication.class)
public class LuckDrawTest {

    @BeforeClass
    public static void cloudNode() {
        // Runs once for the class: Hosts.mService is an MServiceStub that pairs the "API" name
        // with the Cloud base URL, so the games' API calls reach Cloud.
        Hosts.mService = new MServiceStub("API", Cloud.start());
    }

    /**
     * Collects the text of every TextView, subclasses included, depth-first. Views that are
     * neither a TextView nor a ViewGroup add nothing.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void participantsLoadThenEventDrawsTheWinner() throws Exception {
        device();
        Application app = RuntimeEnvironment.getApplication();
        JSONObject sample = sampleFile("luckdraw.json");
        // The reply is registered before launch, so the draw's first participant request already
        // gets the sample list.
        Cloud.reply("get_draw_user_info", sample.getJSONObject("cloud").getJSONObject("get_draw_user_info").toString());
        // The replace shortens the draw only if the sample text holds exactly "dura":10; otherwise
        // the draw keeps its sample length.
        Intent scan = handOver(new Intent().putExtra("params", params(sample("luckdraw.json").replace("\"dura\":10", "\"dura\":1"))));
        // create alone is enough for ScanRouletteActivity to start the draw, whose intent is then
        // read from the application's shadow.
        Robolectric.buildActivity(ScanRouletteActivity.class, scan).create();
        Intent start = shadowOf(app).getNextStartedActivity();
        Activity draw = Robolectric.buildActivity(LuckDrawActivity.class, start).setup().get();

        // Readiness is seen as an IM message passed to the player host, not through Hosts.im.
        await(() -> Hosts.player.received.stream().anyMatch(r -> r.what == PlayerConstans.MSG_TO_PLAYER_IM_MESSAGE
                && r.data.getString(PlayerConstans.EXTRA_IM_MESSAGE).contains("dsg_game_ready")));
        // The participant request must carry gid 1249 as a number.
        assertTrue(Cloud.requests.stream().anyMatch(r -> "get_draw_user_info".equals(r.method())
                && r.data.toString().contains("\"gid\":1249")));
        assertTrue(Cloud.requests.stream().anyMatch(r -> r.path.equals("/ann.png")));

        // The event's info is the sample's own "event" object, so the winner comes from the
        // sample.
        Hosts.im.deliver("chat", "{\"cmd\":\"dsg_event\",\"sid\":\"s-2\",\"info\":" + sample.getJSONObject("event") + "}");
        await(() -> shadowOf(app).peekNextStartedActivity() != null); // the draw runs dura (1 s)
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(IconDrawAwardedActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(imSent("dsg_game_result"));
        // The result is sent, but play end waits for the award screen to come back.
        assertFalse(Hosts.player.got(PlayerConstans.MSG_TO_PLAYER_PLAY_END));

        Activity award = Robolectric.buildActivity(IconDrawAwardedActivity.class, result).setup().get();
        List<String> shown = new ArrayList<>();
        texts(award.getWindow().getDecorView(), shown);
        // The list of texts shown is the failure message, so a miss shows what was on screen.
        assertTrue(shown.toString(), shown.contains("Bob") && shown.contains("获得一等奖的是"));
        ShadowLooper.idleMainLooper(5, SECONDS);
        assertTrue(award.isFinishing());

        // Feeding the award screen's result code back to the draw triggers play end and the
        // "next_user" message.
        shadowOf(draw).receiveResult(result, shadowOf(award).getResultCode(), null);
        ShadowLooper.idleMainLooper();
        assertTrue(Hosts.player.got(PlayerConstans.MSG_TO_PLAYER_PLAY_END));
        assertTrue(imSent("next_user"));
        assertTrue(draw.isFinishing());
    }

    @Test
    public void failedIconDownloadLastStillLetsTheDrawGetReady() throws Exception {
        device();
        Application app = RuntimeEnvironment.getApplication();
        // one participant, whose icon the cloud answers 404: the failed download is the last one to finish
        Cloud.reply("get_draw_user_info", "{\"rst\":\"ok\",\"data\":[{\"user_id\":43,\"user_name\":\"Cid\","
                + "\"user_icon\":\"" + Cloud.start() + "gone/cid.jpg\"}]}");
        Intent scan = handOver(new Intent().putExtra("params", params(sample("luckdraw.json"))));
        Robolectric.buildActivity(ScanRouletteActivity.class, scan).create();
        Activity draw = Robolectric.buildActivity(LuckDrawActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        await(() -> Hosts.player.received.stream().anyMatch(r -> r.what == PlayerConstans.MSG_TO_PLAYER_IM_MESSAGE
                && r.data.getString(PlayerConstans.EXTRA_IM_MESSAGE).contains("dsg_game_ready")));
        assertTrue(Cloud.requests.stream().anyMatch(r -> r.path.equals("/gone/cid.jpg")));
        // The wait view is GONE, so the draw left its waiting state although its last download
        // failed.
        assertEquals(View.GONE, find(draw.getWindow().getDecorView(), LuckDrawWaitView.class).getVisibility());
    }
}
