/*
 * Runs the touch wheel end to end against the cloud server, using the get_touch_game_result reply
 * from touch.json. MainActivity, started with a param_key, asks the cloud for the result and then
 * starts TouchRouletteActivity. That activity covers the wheel until its images load, counts down,
 * spins, and shows the prize toast with a QR code; after e_s it ends play. The second test sets
 * loop to 2, so after the first result the toast turns into the reminder of chances left instead
 * of ending.
 */
package com.dorsazo.roulette;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsazo.player.server.PlayerConstans;
import com.dorsazo.stubs.Cloud;
import com.dorsazo.stubs.HostedGameApplication;
import com.dorsazo.stubs.Hosts;
import com.dorsazo.stubs.MServiceStub;
import com.dorsazo.stubs.RegionDecoderShadow;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pritanor.screen.ScreenManager;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The touch wheel, started with a param_key whose result the cloud holds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedGameApplication.class, shadows = RegionDecoderShadow.class)
public class TouchWheelTest {

    /**
     * Before any test, gives the MService one API node, the cloud server, so that NetCore requests
     * reach it.
     */
    @BeforeClass
    public static void cloudNode() {
        Hosts.mService = new MServiceStub("API", Cloud.start());
    }

    @Test
    public void keyFetchesResultCountsDownSpinsAndShowsPrizeWithQrCode() throws Exception {
        Games.device();
        JSONObject reply = Games.sampleFile("touch.json").getJSONObject("cloud").getJSONObject("get_touch_game_result");
        // The cloud answers the get_touch_game_result method with the sample reply, so the result
        // comes from touch.json.
        Cloud.reply("get_touch_game_result", reply.toString());
        // Waits until ScreenManager holds screen info before MainActivity is started.
        Games.await(() -> ScreenManager.getInstance(RuntimeEnvironment.getApplication()).getScreenInfo() != null);

        Activity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("param_key", "k-1")).setup().get();
        // MainActivity finishes only after it has asked the cloud and started the touch game, so
        // the next two checks can read both.
        Games.await(main::isFinishing);
        // The key from the intent must reach the cloud inside the request data.
        assertTrue(Cloud.requests.stream().anyMatch(r -> "get_touch_game_result".equals(r.method())
                && r.data.toString().contains("\"key\":\"k-1\"")));
        Intent touch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TouchRouletteActivity.class.getName(), touch.getComponent().getClassName());

        Activity wheel = Robolectric.buildActivity(TouchRouletteActivity.class, touch).setup().get();
        TouchGameView view = Games.find(wheel.getWindow().getDecorView(), TouchGameView.class);
        ViewGroup content = wheel.findViewById(android.R.id.content); // the load-failed cover, on top, hides the wheel
        // The last child of content is drawn last, which puts the black cover over the wheel.
        assertEquals(Color.BLACK, ((ColorDrawable) content.getChildAt(content.getChildCount() - 1).getBackground()).getColor());
        Games.await(view::isStartGame); // images loaded, then the 3 s countdown
        TouchToastView toast = Games.find(wheel.getWindow().getDecorView(), TouchToastView.class);
        Games.idleUntil(() -> toast.getVisibility() == View.VISIBLE); // 6 s spin, toast 2 s later
        assertEquals("获得\t三等奖\n耳机", Games.find(toast, TextView.class).getText().toString());
        // The QR code encodes the cloud base URL followed by accept?p=2, as the sample reply gives
        // it.
        assertEquals(Cloud.start() + "accept?p=2", qrText(toast));

        ShadowLooper.idleMainLooper(5, SECONDS); // e_s
        assertTrue(Hosts.player.got(PlayerConstans.MSG_TO_PLAYER_PLAY_END));
        assertTrue(wheel.isFinishing());
    }

    @Test
    public void reminderOfChancesLeftIsShownAfterTheFirstResult() throws Exception {
        Games.device();
        JSONObject reply = Games.sampleFile("touch.json").getJSONObject("cloud").getJSONObject("get_touch_game_result");
        // loop 2 gives two spins, so the first result is followed by a reminder instead of the
        // end.
        reply.getJSONArray("data").getJSONObject(0).put("loop", "2"); // two spins
        Cloud.reply("get_touch_game_result", reply.toString());
        Games.await(() -> ScreenManager.getInstance(RuntimeEnvironment.getApplication()).getScreenInfo() != null);

        Activity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("param_key", "k-1")).setup().get();
        Games.await(main::isFinishing);
        Intent touch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity wheel = Robolectric.buildActivity(TouchRouletteActivity.class, touch).setup().get();
        Games.await(Games.find(wheel.getWindow().getDecorView(), TouchGameView.class)::isStartGame);
        TouchToastView toast = Games.find(wheel.getWindow().getDecorView(), TouchToastView.class);
        TextView text = Games.find(toast, TextView.class);
        Games.idleUntil(() -> text.getText().toString().startsWith("获得")); // the first result
        Games.idleUntil(() -> text.getText().toString().contains("次机会")); // e_s: the result goes
        // With two spins and one used, the reminder reports one chance left, and the toast stays
        // on screen.
        assertEquals("温馨提示\n\n您还有1次机会", text.getText().toString());
        assertEquals(View.VISIBLE, toast.getVisibility());
    }

    /** The text of the QR code the toast shows (its last image, over the prize bar). */
    private static String qrText(TouchToastView toast) throws Exception {
        // The loop keeps the last ImageView with a bitmap, because the QR image comes after the
        // prize bar among the toast's children.
        Bitmap qr = null;
        for (int i = 0; i < toast.getChildCount(); i++) {
            View child = toast.getChildAt(i);
            if (child instanceof ImageView && ((ImageView) child).getDrawable() instanceof BitmapDrawable) {
                qr = ((BitmapDrawable) ((ImageView) child).getDrawable()).getBitmap();
            }
        }
        // getPixels fills one ARGB int per pixel, row by row, which is the layout
        // RGBLuminanceSource reads.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
                Map.of(DecodeHintType.PURE_BARCODE, true)).getText(); // the plain code, as drawn: no finder search
    }
}
