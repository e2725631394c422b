/*
 * Hides the system bars, shows a WaitView sized from the display metrics and rotated for 270, and
 * reads Params from the intent. onCreate parses the start message and, when it has a gid, fetches
 * the participant list on a background thread; every icon URL is then requested at 200 by 200 with
 * a 10 s timeout and each downloaded bitmap is appended to userIconBitmaps. startBallGameActivity
 * opens LuckDrawActivity in a new task with the start message, screen id and orientation as
 * separate extras, then finishes this screen.
 */
package com.dorsazo.luckdraw;

import ahsy.earl.player.utils.LoadManager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.dorsazo.bean.DrawUserInfoBean;
import com.dorsazo.bean.Info;
import com.dorsazo.blueballs.WaitView;
import com.dorsazo.game.net.ErrorInfo;
import com.dorsazo.game.net.GetDrawUserInfoAPI;
import com.dorsazo.game.net.NetAPIBase;
import com.dorsazo.game.net.NetAPIManager;
import com.dorsazo.game.net.NetSimpleListener;
import com.dorsazo.player.server.Params;
import com.dorsazo.player.server.PlayerConstans;
import com.dorsazo.roulette.utils.JsonParse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Waiting screen that requests the participant list for the start message's gid and starts icon
 * downloads once the list arrives.
 */
public class LuckDrwaWaitActivity extends Activity   {
    /**
     * Read timeout in milliseconds for each icon download.
     */
    private static final int SOCKET_READ_TIME_OUT_10 = 10000;
    private Params mParams;
    private String data;
    private Info info;
    private long mScreenId;
    WaitView waitView;

    private int mScrenWidth = 1920;
    private int mScrenHeight = 1080;
    private int orientation = 270;
    private String model = Build.MODEL;
    public static NetAPIManager mNetAPIManager;
    ArrayList<String> user_iconurls = new ArrayList<>();
    private LoadManager mLoadManager = null;
    ArrayList<Bitmap> userIconBitmaps = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 
        // Hides the navigation bar and the status bar so the wait view fills the screen.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        waitView = new WaitView(this);
        mNetAPIManager = NetAPIManager.getInstance(this);
        mLoadManager = LoadManager.getInstance(this);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The size is read from the display here, so the 270 layout below uses the real pixel size
        // rather than the field defaults.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        mScrenWidth = displayMetrics.widthPixels;
        mScrenHeight = displayMetrics.heightPixels;

        Intent intent=getIntent();
        intent.setExtrasClassLoader(PlayerConstans.class.getClassLoader());
        mParams=intent.getParcelableExtra("params");
        // Without Params the screen closes before any view is added or request made.
        if (mParams == null) {
            finish();
            return;
        }
        data = mParams.startImMessage;
        mScreenId = mParams.screenId;
        orientation = mParams.rotation;
        Log.d("lk", "orientation:"+orientation);
        // The first 25 and last 2 characters are dropped before parsing; an empty start message
        // leaves info null and skips the request below.
        if (!TextUtils.isEmpty(data)) {
            info = JsonParse.parseStartDataByJson(data.substring(25, data.length()-2));
        }
		// Same 270 layout as the draw screen: swapped width and height, rotated about the top-left
		// corner, then moved down by the screen height so it lands in view.
		if (orientation == 270){
            waitView.setPivotX(0);
            waitView.setPivotY(0);
            waitView.setRotation(orientation);
            waitView.setTranslationY(mScrenHeight);
        }
        addContentView(waitView, orientation == 270 ? new FrameLayout.LayoutParams(mScrenHeight, mScrenWidth)
                : new FrameLayout.LayoutParams(mScrenWidth, mScrenHeight));

        if (info != null && info.getGid() != null) {
            // The gid must parse as a decimal integer, or parseInt throws.
            requestGetDrawUserInfoAPI(Integer.parseInt(info.getGid()));
        }

     }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void requestGetDrawUserInfoAPI(final int g_id){
        new Thread(){
            @Override
            public void run() {
                super.run();
                // The gid is the one the start message gave.
                mNetAPIManager.requestAPI(new GetDrawUserInfoAPI(g_id), new NetSimpleListener<ArrayList<DrawUserInfoBean>>(){
                    @Override
                    public void onSucceed(NetAPIBase<ArrayList<DrawUserInfoBean>> api, ArrayList<DrawUserInfoBean> result) {
                        super.onSucceed(api, result);
                        Log.d("lk", "onSucceed:");
                        Map map = new HashMap<>();
                        Map map1 = new HashMap<>();
                        // Every participant in the result is used here; there is no 70 limit.
                        for (int i = 0; i < result.size(); i++) {
                            DrawUserInfoBean bean = result.get(i);
                            map1.put(bean.getUser_name(), bean.getUserIconUrl());
                            map.put(bean.getUser_id(), map1);
                            user_iconurls.add(bean.getUserIconUrl());
                            Log.d("lk", "user_iconurls:"+user_iconurls.get(i));
                        }
                        downUserIcon(user_iconurls);

                    }

                    @Override
                    public void onError(NetAPIBase<ArrayList<DrawUserInfoBean>> api, ErrorInfo errinfo) {
                        super.onError(api, errinfo);
                        Log.d("lk", "onError:"+errinfo.errorMsg);
                    }
                });
            }
        }.start();
    }
    private void downUserIcon(final ArrayList<String> urls){
        for (int i = 0; i < urls.size(); ++i) {
            Log.d("lk", "urls.get:"+i+" "+urls.get(i));
            mLoadManager.markNeedUpdate(urls.get(i), true);
            // Requests 200 by 200 images with the 10 s timeout; bitmaps are stored as delivered,
            // with no resizing or cropping.
            mLoadManager.loadImage(urls.get(i), new LoadManager.DownloadImageLinstener() {
                @Override
                public void onDownloadSucceed(String url, Bitmap bitmap) {
                    Log.d("lk", "userIconBitmaps:"+userIconBitmaps.size());
                    // Appended in callback order; a failed or canceled download adds nothing, so
                    // the list can end shorter than urls.
                    userIconBitmaps.add(bitmap);
                }
                @Override
                public void onDownloadCanceled(String url) {
                    Log.i("lk", "url:" + url + "### download Canceled ###" );
                }
                @Override
                public void onDownloadProgress(int progress) {
                    Log.i("lk", "progress:" + progress+ "### download progress ###" );
                }
                @Override
                public void onDownloadFailed(String url) {
                    Log.i("lk", "url:" + url + "### download failed ###" );
                }
            }, 200, 200, SOCKET_READ_TIME_OUT_10);

        }
        Log.d("lk", "downUserIcon:"+userIconBitmaps.size());
    }
    private void startBallGameActivity(ArrayList<Bitmap> bitmaps) {
        Intent mIntent = new Intent();
        mIntent.setClass(this, LuckDrawActivity.class);
        // FLAG_ACTIVITY_NEW_TASK starts the draw screen in a new task; finish() then removes this
        // wait screen.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.putExtra("data", data);
        mIntent.putExtra("mScreenId", mScreenId);
        mIntent.putExtra("orientation", orientation);

        startActivity(mIntent);
        finish();
    }

}
