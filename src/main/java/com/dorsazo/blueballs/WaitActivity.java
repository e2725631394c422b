/*
 * Shows a waiting screen while the ball game's image resources download, then launches
 * BallGameActivity and closes itself. onCreate reads the launch Params from the intent, parses the
 * embedded start message into Info and picks the orientation and view size. onResume runs its
 * setup only once: it builds the ball image names for that orientation, queues the downloads in
 * getGameDataRes and starts a one-second countdown on the handler. The first trigger launches the
 * game, guarded by isStarted: all downloads completing, the countdown running out, a
 * download-state callback, or an early exit when there is nothing to download or no external files
 * directory.
 */
package com.dorsazo.blueballs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.dorsazo.bean.Info;
import com.dorsazo.player.server.Params;
import com.dorsazo.player.server.PlayerConstans;
import com.dorsazo.roulette.GameApplication;
import com.dorsazo.roulette.utils.DownloadService;
import com.dorsazo.roulette.utils.JsonParse;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.pritanor.screen.DisplayInfo;
import com.pritanor.screen.ScreenManager;

import java.io.File;
import java.util.ArrayList;

public class WaitActivity extends Activity implements DownloadService.DownloadStateListener {

    /**
     * Overwritten in onCreate from GameApplication, then snapped in getGameDataRes to 1920x1080,
     * 1280x720 or their portrait swaps.
     */
    private int mScrenWidth = 1920;
    private int mScrenHeight = 1080;
    /**
     * Rotation in degrees: 90 or 0 selects the "_h" ball images and 270 the plain ones; it is also
     * passed on to the game.
     */
    private int orientation = 270;
    private String model = Build.MODEL;
    /**
     * Full URLs queued for download, in this order: ball images, optional extra file, optional
     * absolute URL, background image.
     */
    private ArrayList<String> downLists = new ArrayList<>();
    /**
     * Ball image file names for the current orientation, 24 of them after onResume; their number
     * caps how many ball URLs are queued.
     */
    private ArrayList<String> qius = new ArrayList<>();
    /**
     * Set as soon as a launch is triggered, and by onDestroy; every launch path checks it first,
     * so BallGameActivity is started only once.
     */
    private boolean isStarted = false;
    // Set once the resources have been queued and the countdown started
    private boolean isResRequested = false;
    // Seconds to wait for the downloads before starting the game anyway
    private int countdown = 15;
    /**
     * Raw start message, forwarded unchanged to the game as "data".
     */
    private String data;
    WaitView waitView;
    private Info info;
    private int theme_id;
    private ScreenManager screenManager = null;
    private long mScreenId;
    private Params mParams;
    /**
     * Downloads completed so far, compared with downListTotals by the download listener.
     */
    int num = 0;
    int downListTotals = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        screenManager = ScreenManager.getInstance(this);
        DisplayInfo displayInfo = screenManager.getDisplayInfo();
        waitView = new WaitView(this);

        mScrenWidth = GameApplication.screenWidth;
        mScrenHeight = GameApplication.screenHeight;
        Intent intent = getIntent();
        // Sets the class loader used to unparcel the extras, so that Params can be read back by
        // getParcelableExtra.
        intent.setExtrasClassLoader(PlayerConstans.class.getClassLoader());

        mParams = intent.getParcelableExtra("params");
        // Without launch parameters there is nothing to show or download, so the screen closes at
        // once.
        if (mParams == null) {
            finish();
            return;
        }
        data = mParams.startImMessage;
        mScreenId = mParams.screenId;
        // The display status decides the orientation when display info is available (status 0
        // gives 90, anything else 270); otherwise the rotation sent in Params is used.
        if (null != displayInfo) {
            if (displayInfo.getStatus() == 0) {
                orientation = 90;
            } else {
                orientation = 270;
            }
        } else {
            orientation = mParams.rotation;
        }

        Log.d("lk", "[WaitActivity] orientation:" + orientation);
        if(!TextUtils.isEmpty(data)) {
            // Drops a fixed 25-character prefix and the last two characters around the JSON; a
            // message shorter than 27 characters throws here.
            String json = data.substring(25, data.length()-2);
            info = JsonParse.parseStartDataByJson(json);
        }
        Log.d("yt", "[WaitActivity] model : " + model);
        // Listed device models use the unswapped screen size, and st-rk3368 shows no WaitView at
        // all but starts FloatService instead.
        if (!TextUtils.isEmpty(model)    //  部分品牌
                    && (model.startsWith("dorsazo-jk3288")
                    || model.startsWith("st-tx3288")
                    || model.startsWith("st-p212-01")
                    || model.startsWith("st-rk3368")
                    || ModelUtils.isModel(model))
                || model.endsWith("Hi3751V811")) {
            if (model.startsWith("st-rk3368")) {

                GameApplication.isFrist = true;
                Intent startServiceIntent = new Intent(WaitActivity.this, FloatService.class);
                Log.d("FloatService", "startTime");
                startService(startServiceIntent);
            } else {
                this.addContentView(waitView, new FrameLayout.LayoutParams(mScrenWidth, mScrenHeight));

            }
        } else {

            FrameLayout.LayoutParams params;
            // On other devices, 270 degrees swaps width and height so that the view is laid out
            // portrait-sized.
            if (orientation == 270) {
                params = new FrameLayout.LayoutParams(mScrenHeight, mScrenWidth);
            } else {
                params = new FrameLayout.LayoutParams(mScrenWidth, mScrenHeight);
            }
            this.addContentView(waitView, params);
        }

    }

    public boolean isScreenOriatationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on every return to the foreground; this flag keeps the lists and downloads
        // from being built a second time.
        if (isResRequested) {
            return;
        }
        isResRequested = true;
        // On these two models a portrait configuration overrides the display-derived orientation
        // with 270.
        if(!TextUtils.isEmpty(model) && (model.startsWith("dorsazo-jk3288") || model.startsWith("st-tx3288"))) {
            if(isScreenOriatationPortrait(this)) {
                orientation = 270;
            }
        }

        // Orientations other than 90, 0 or 270 add no names, which leaves qius empty and queues no
        // ball images.
        switch(orientation) {
            case 90:
            case 0:
                for(int i = 1; i < 25; i ++) {
                    qius.add("qiu"+i+"_h.png");
                }
                break;
            case 270:
                for (int i = 1; i < 25; i++) {
                    qius.add("qiu" + i + ".png");
                }
                break;
        }
        getGameDataRes();
        // Starts the countdown; handleMessage decides when it ends.
        handler.sendEmptyMessage(1);

    }

    @Override
    protected void onDestroy() {
        // Nothing may start the game once this screen is gone, neither a countdown tick nor a
        // download that completes later.
        isStarted = true;
        // Drops pending countdown ticks and any queued completion message.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void getGameDataRes() {

        // No Info or no resource URLs means nothing to download, so the game starts right away
        // without resources.
        ArrayList<String> ss = info == null ? null : info.getBallresourceUrls();
        if(ss == null && !isStarted){
            startBallGameActivity(false);
            isStarted = true;
            return;
        }

        // Snaps the size to the nearest supported one by width, with ties going to the smaller
        // size. Example: a landscape width of 1366 is 554 from 1920 and 86 from 1280, giving
        // 1280x720; a width of 1600 is 320 from both and also gives 1280x720. Portrait compares
        // the width with 1080 and 720.
        if(mScrenWidth > mScrenHeight) {
            int a = Math.abs(1920 - mScrenWidth);
            int b = Math.abs(1280- mScrenWidth);
            if(b > a){
                mScrenWidth = 1920;
                mScrenHeight = 1080;
            }else {
                mScrenWidth = 1280;
                mScrenHeight = 720;
            }

        } else {
            int a = Math.abs(1080 - mScrenWidth);
            int b = Math.abs(720 - mScrenWidth);
            if(b > a){
                mScrenWidth = 1080;
                mScrenHeight = 1920;
            }else {
                mScrenWidth = 720;
                mScrenHeight = 1280;
            }

        }
        // Chooses the background image key: "720" when either snapped side is 720, otherwise
        // "1080".
        String resolution;
        if(mScrenWidth == 720 || mScrenHeight == 720){
            resolution = "720";
        } else {
            resolution = "1080";
        }
        if(mScrenWidth == 1364 || mScrenHeight == 1364){
            resolution = "1364";
        }
        int len = ss.size();
        // The URL list is read by position: 0 is the URL prefix, 1 the number of ball images, 2 an
        // optional file name under the prefix, 3 an optional absolute URL, 4 an optional theme id.
        // With fewer than two entries nothing is queued.
        if(len >= 2) {

            // Example: an entry of "30" with 24 names queues 24 ball images; a non-numeric entry
            // throws NumberFormatException.
            int count = Math.min(Integer.parseInt(ss.get(1)), qius.size());
            String urlPrefixes = ss.get(0);
            Log.d("lk", "[WaitActivity]  count:" + count + "urlPrefixes:" + urlPrefixes);
            Log.d("lk", "[WaitActivity]  qius.size:" + qius.size());
            Log.d("lk", "[WaitActivity]  listsLen:" + len + "  url:" + urlPrefixes + (len >= 3 ? ss.get(2) : ""));
            for(int i = 0; i < count; i++) {
                Log.d("lk", "[WaitActivity]  i:"+ i +"  url:" + urlPrefixes + qius.get(i));
                downLists.add(urlPrefixes + qius.get(i));
            }
            if(len >= 3 && !TextUtils.isEmpty(ss.get(2))){
                Log.d("lk", "[WaitActivity]  url:" + urlPrefixes + ss.get(2));
                switch(orientation) {
                    case 90:
                    case 0:
                        downLists.add(urlPrefixes + ss.get(2));
                        break;
                    case 270:
                        downLists.add(urlPrefixes + ss.get(2));
                        break;
                }

            }

            if(len >= 4 && !TextUtils.isEmpty(ss.get(3))){
                downLists.add(ss.get(3));
            }

            if(len >= 5 && (ss.get(4) != null  || TextUtils.equals(ss.get(4), ""))){
                if(! TextUtils.equals(ss.get(4), "")) {
                    theme_id = Integer.parseInt(ss.get(4));
                }

            }
            // The background URL comes from Info, keyed by the resolution chosen above, e.g.
            // "bg_image_1080".
            downLists.add(info.getBg_img().get("bg_image_" + resolution));

        }
        File cacheDir = this.getExternalFilesDir(null);
        String path = null;
        if(cacheDir != null) {
            path = cacheDir.getAbsolutePath();
        }
        // Without an external files directory nothing can be saved, so the game starts without
        // resources.
        if(path == null) {
            if(!isStarted) {
                startBallGameActivity(false);
                isStarted = true;
            }
            return;
        }
        Log.d("lk", "[WaitActivity]  downLists.len:" + downLists.size());
        if (model.contains("MiBOX")){
        }
        // The completion listener compares its count with this total, so the total must be set
        // before any download starts.
        downListTotals = downLists.size();
        Log.d("lk", "[WaitActivity]  dataArrayLists.size:" + downListTotals);
        for(String s: downLists) {

            // Each file is saved under the last path segment of its URL, so URLs that end in the
            // same name write to one file.
            String fileName = s.substring(s.lastIndexOf("/") + 1, s.length());
            onDownLoad(s, new File(cacheDir, fileName));
        }

    }

    /**
     * Every task reports to queueTarget, which counts completions.
     */
    private void onDownLoad(String downLoadUrl, File filePath) {

        FileDownloader.getImpl().create(downLoadUrl)
                .setPath(filePath.getAbsolutePath())
                .setListener(queueTarget)
                .start();
    }
    /**
     * Runs on the main thread: message 1 is a countdown tick, and message 10 means all downloads
     * have completed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    Log.d("lk", "i:"+countdown);
                    // Starting from 15, the ticks at 0 to 15 seconds bring countdown to -1, and
                    // the tick at about 16 seconds launches the game without resources; no further
                    // tick is scheduled.
                    if(countdown < 0){
                        Log.d("lk", "[WaitActivity]  1 handler  isStarted" + isStarted);
                        synchronized (this) {
                            if (!isStarted) {
                                Log.d("lk", "[WaitActivity]  handler  isStarted" + isStarted);
                                startBallGameActivity(false);
                                isStarted = true;
                                return;

                            }
                        }

                    } else {
                        countdown--;
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
                case 10:
                    // No break follows, so control falls into default, which does nothing.
                    if(!isStarted ) {

                        Log.d("lk", "[WaitActivity]  download Finish");
                        isStarted = true;
                        startBallGameActivity(true);
                    }
                default:
                    break;
            }

            super.handleMessage(msg);
        }


    };

    /**
     * DownloadStateListener callback that launches the game as fully downloaded, unless a launch
     * has already happened.
     */
    @Override
    public void onFinish() {
        if (!isStarted) {
            Log.d("lk","[WaitActivity]  onFinish");
            isStarted = true;
            startBallGameActivity(true);
        }
    }

    /**
     * DownloadStateListener callback that launches the game with isDownloadFinish false, unless a
     * launch has already happened.
     */
    @Override
    public void onFailed() {
        synchronized (this) {

            if (!isStarted) {
                Log.d("lk", "[WaitActivity]  onFailed  isStarted:" + isStarted);
                isStarted = true;
                startBallGameActivity(false);
            }
        }
    }

    /**
     * Passes on the start message, screen id, orientation and whether all resources arrived;
     * finish then removes the waiting screen, and its onDestroy blocks any later launch.
     */
    private void startBallGameActivity(boolean isDownloadFinish) {
        Log.d("lk", "[WaitActivity] startBallGameActivity");
        Intent intent = new Intent();
        intent.setClass(this, BallGameActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("data", data);
        intent.putExtra("mScreenId", mScreenId);
        Log.d("WaitActivity", "startBallGameActivity: orientation = " + orientation);
        intent.putExtra("orientation", orientation);
        intent.putExtra("isDownloadFinish", isDownloadFinish);
        startActivity(intent);
        finish();
    }

    /**
     * Only completed is handled, so a failed download is never counted; num then never reaches the
     * total, and the countdown launches the game instead.
     */
    FileDownloadListener queueTarget = new FileDownloadListener() {

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void completed(BaseDownloadTask task) {

            num++;
            Log.d("lk", "[WaitActivity]  completed  num:"+ num);
            // Posts message 10 when the last queued download completes, then resets the count.
            if((num == downListTotals)) {
                Message message = handler.obtainMessage();
                message.what = 10;
                handler.sendMessage(message);
                num = 0;
            }

        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {

        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void blockComplete(BaseDownloadTask task) {

        }

        @Override
        protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
        }

        @Override
        protected void warn(BaseDownloadTask task) {

        }
    };
}
