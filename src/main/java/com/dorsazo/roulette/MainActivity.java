/*
 * Entry activity that records the real screen size and then forwards to one of two roulette
 * screens. If the launch intent carries a Params parcel, it passes the parcel to
 * ScanRouletteActivity and finishes at once. Otherwise it needs a "param_key" string: without one
 * it finishes, and with one it requests the touch game result for that key and this screen's id. A
 * successful response is passed as the "game_date" extra to TouchRouletteActivity; an error or
 * missing screen info only closes the activity.
 */
package com.dorsazo.roulette;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dorsazo.game.net.ErrorInfo;
import com.dorsazo.game.net.GetTouchGameResultApi;
import com.dorsazo.game.net.NetAPIBase;
import com.dorsazo.game.net.NetAPIManager;
import com.dorsazo.game.net.NetSimpleListener;
import com.dorsazo.hotwindgame.R;
import com.dorsazo.player.server.Params;
import com.dorsazo.player.server.PlayerConstans;
import com.pritanor.screen.ScreenInfo;
import com.pritanor.screen.ScreenManager;

public class MainActivity extends Activity {

    /**
     * Holds either the start message from Params or the server response.
     */
    private String data;
    private Params mParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        Log.d(GameApplication.TAG, "[MainActivity][onCreate]");
        // Runs before any routing, so the screen size is recorded even when the activity finishes
        // right away.
        initResolution();
        Intent intent = getIntent();
        // Must be set before getParcelableExtra so the Params parcel unmarshals with this app's
        // classes.
        intent.setExtrasClassLoader(PlayerConstans.class.getClassLoader());
        mParams = intent.getParcelableExtra("params");
        String key = intent.getStringExtra("param_key");
        Log.d(GameApplication.TAG, "[MainActivity][onCreate] param_key:" + key);
        if (mParams == null) {
            if (key == null) {
                finish();
                return;
            }
            requestGetTouchGameResult(key);
            // This layout stays on screen while the request is pending.
            setContentView(R.layout.activity_main);
        } else {
            data = mParams.startImMessage;
            Intent intent1 = new Intent(MainActivity.this, ScanRouletteActivity.class);
            intent1.putExtra("params", mParams);
            startActivity(intent1);
            Log.d(GameApplication.TAG, "[MainActivity][onCreate] start ScanRouletteActivity");
            finish();
        }
    }

    private void initResolution() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getRealMetrics gives the full display size, including the area taken by system bars.
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        GameApplication.screenWidth = displayMetrics.widthPixels;
        GameApplication.screenHeight = displayMetrics.heightPixels;
        Log.d("MainActivity", "[GameView] initResolution: screenWidth = " + displayMetrics.widthPixels
                + " screenHeight = " + displayMetrics.heightPixels);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Overload that passes data under the "game_date" key, which differs from the "params" key
     * used for ScanRouletteActivity.
     */
    private void startActivity(Class cls, String data) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("game_date", data);
        startActivity(intent);
    }

    private void requestGetTouchGameResult(String key) {
        ScreenInfo screenInfo = ScreenManager.getInstance(this).getScreenInfo();
        // Without screen info no request is sent, and the activity closes.
        if (screenInfo == null) {
            finish();
            return;
        }
        // The request pairs the key with this screen's id.
        long screenId = screenInfo.id;
        NetAPIManager.getInstance(this).requestAPI(new GetTouchGameResultApi(key, screenId),
                new NetSimpleListener<String>() {

                    @Override
                    public void onStart(NetAPIBase<String> api) {
                        super.onStart(api);
                    }

                    @Override
                    public void onSucceed(NetAPIBase<String> api, String data) {
                        super.onSucceed(api, data);
                        MainActivity.this.data = data;
                        Log.d(GameApplication.TAG, "[MainActivity] requestGetTouchGameResult onSucceed data:"
                                + MainActivity.this.data);
                        // The response string is forwarded unchanged, and this activity finishes
                        // after starting the next one.
                        startActivity(TouchRouletteActivity.class, MainActivity.this.data);
                        Log.d(GameApplication.TAG, "[MainActivity][requestGetTouchGameResult] start TouchRouletteActivity");
                        finish();
                    }

                    @Override
                    public void onError(NetAPIBase<String> api, ErrorInfo errorInfo) {
                        super.onError(api, errorInfo);
                        // The error is only logged; the activity closes without showing anything
                        // to the user.
                        Log.d(GameApplication.TAG, "[MainActivity][requestGetTouchGameResult] onError :" + errorInfo.errorMsg);
                    finish();
                    }

                    @Override
                    public void onProgress(NetAPIBase<String> api, Object... values) {
                        super.onProgress(api, values);
                    }
                });
    }

}
