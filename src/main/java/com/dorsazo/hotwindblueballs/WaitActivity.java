/*
 * Shows a WaitView briefly and then hands off to BallGameActivity. onCreate reads the Params
 * parcelable, works out the orientation from the screen manager or the params, parses the start
 * message into info, and adds the view rotated to match. onResume then starts BallGameActivity
 * with the message, screen id and orientation, and finishes.
 */
package com.dorsazo.hotwindblueballs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.dorsazo.hotwindbean.Info;
import com.dorsazo.player.server.Params;
import com.dorsazo.player.server.PlayerConstans;
import com.dorsazo.utils.JsonParse;
import com.pritanor.screen.DisplayInfo;
import com.pritanor.screen.ScreenManager;

public class WaitActivity extends Activity {

    WaitView waitView;
    private int mScrenWidth = 1920;
    private int mScrenHeight = 1080;
    private String data;
    private Params mParams;
    private long mScreenId;
    private Info info;
    private int orientation = 270;
    private String model = Build.MODEL;
    private com.pritanor.screen.ScreenManager screenManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the navigation and status bars so the view covers the whole display.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN // hide nav and status bar
        );
        screenManager = ScreenManager.getInstance(this);
        final DisplayInfo pDisplayInfo = screenManager.getDisplayInfo();
        waitView = new WaitView(this);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mScrenWidth = metrics.widthPixels;
        mScrenHeight = metrics.heightPixels;

        Intent intentTarget = getIntent();
        // The class loader must be set before getParcelableExtra so the Params class can be
        // unmarshalled.
        intentTarget.setExtrasClassLoader(PlayerConstans.class.getClassLoader());
        mParams = (Params) intentTarget.getParcelableExtra("params");
        // Without params there is nothing to pass on, so the activity closes at once.
        if (mParams == null) {
            finish();
            return;
        }
        data = mParams.startImMessage;
        mScreenId = mParams.screenId;
        // A display status of 0 maps to 90 and any other status to 270; only when no DisplayInfo
        // exists is the rotation taken from the params.
        if (pDisplayInfo != null)
            if (pDisplayInfo.getStatus() == 0) {
                this.orientation = 90;
            } else {
                this.orientation = 270;
            }
        else {
            this.orientation = mParams.rotation;
        }
        Log.d("lk", "orientation:" + this.orientation);
        if (!TextUtils.isEmpty(data)) {
            // Drops the first 25 characters and the last 2 before JSON parsing; a message shorter
            // than 27 characters throws StringIndexOutOfBoundsException.
            String json = data.substring(25, data.length() - 2);
            info = JsonParse.parseStartDataByJson(json);
        }
        // Rotating 270 degrees about the top-left corner maps the view's width onto negative y, so
        // translating down by the screen height moves it back on screen.
        if (orientation == 270) {
            waitView.setPivotX(0);
            waitView.setPivotY(0);
            waitView.setRotation(orientation);
            waitView.setTranslationY(mScrenHeight);
        }
        // For 270 the layout width and height are swapped, so the rotated view fills the screen.
        if (TextUtils.equals(model, "dorsazo-jk3188-a") || TextUtils.equals(model, "dorsazo-jk3288-a") ){
            addContentView(waitView, orientation == 270 ? new FrameLayout.LayoutParams(mScrenHeight,
                    mScrenWidth) : new FrameLayout.LayoutParams(mScrenWidth, mScrenHeight));
        }else {
            addContentView(waitView, orientation == 270 ? new FrameLayout.LayoutParams(mScrenHeight,
                    mScrenWidth) : new FrameLayout.LayoutParams(mScrenWidth, mScrenHeight));
        }
    }

    public boolean isScreenOriatationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Runs on every resume, so the wait screen stays up only until the first resume and then hands
     * off at once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startBallGameActivity(false);
        finish();
    }

    /**
     * isFinish travels as isDownloadFinish, and onResume always passes false; the same screen id
     * and orientation chosen in onCreate are forwarded.
     */
    private void startBallGameActivity(boolean isFinish) {
        Intent intent = new Intent();
        intent.setClass(this, BallGameActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("data", data);
        intent.putExtra("mScreenId", mScreenId);
        intent.putExtra("orientation", orientation);
        intent.putExtra("isDownloadFinish", isFinish);
        startActivity(intent);
        finish();
    }
}
