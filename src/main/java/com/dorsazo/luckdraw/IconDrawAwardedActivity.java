/*
 * Shows a full-screen award result for a lucky-draw winner and closes itself after five seconds.
 * onCreate reads the winner, the screen orientation and the prize level from the launching intent,
 * starts the winner's avatar download, then builds an IconDrawToastView sized to the screen and
 * adds it over the layout. When the view's timed dismissal fires, it calls hideToastView, which
 * stops the win music started in onResume, sets result code 12 and finishes the activity.
 */
package com.dorsazo.luckdraw;

import ahsy.earl.player.utils.LoadManager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dorsazo.bean.DrawUserInfoBean;
import com.dorsazo.game.net.NetAPIManager;
import com.dorsazo.hotwindgame.R;
import com.dorsazo.player.server.PlayerConstans;
import com.dorsazo.roulette.utils.ImageUtil;

public class IconDrawAwardedActivity extends Activity implements IconDrawToastView.ToastViewHideLinster{
    /**
     * Serves both as the toast display time and as the avatar download timeout, in milliseconds.
     */
    private static final int SOCKET_READ_TIME_OUT_5 = 5000;
    IconDrawToastView iconDrawToastView = null;
    private int mScrenWidth = 1920;   //显示屏的宽度，默认1920
    private int mScrenHeight = 1080;  //显示屏的高度，默认1080
    /**
     * Overwritten in onCreate from the intent, where a missing extra gives 90; only 270 selects
     * the rotated layout.
     */
    int orientation = 270;
    public static NetAPIManager mNetAPIManager;
    DrawUserInfoBean awardUserInfo;
    private String prizeLevel;
    private LoadManager mLoadManager = null;
    Bitmap bgBitmap = null;
    Bitmap bar = null;
    private MusicPlayerManager mMusicPlayerManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.iconresult_layout);
        bgBitmap = BitmapFactory.decodeResource(getResources(), com.dorsazo.roulettegame.R.drawable.zhuanquan);
        bar = BitmapFactory.decodeResource(getResources(), com.dorsazo.hotwindgame.R.drawable.iconaward);
        mNetAPIManager=NetAPIManager.getInstance(this);
        mLoadManager = LoadManager.getInstance(this);
        mMusicPlayerManager = new MusicPlayerManager(IconDrawAwardedActivity.this);
        //获取当前屏幕大小
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScrenWidth = dm.widthPixels;
        mScrenHeight = dm.heightPixels;
        Intent intent = getIntent();
        // Sets the class loader used to unmarshal the parcelable award bean from the extras.
        intent.setExtrasClassLoader(PlayerConstans.class.getClassLoader());
        awardUserInfo = intent.getParcelableExtra("awardUserInfo");
        Log.d("lk","awardUserInfo:"+awardUserInfo);
        orientation = intent.getIntExtra("orientation", 90);  //orientation默认为横屏，显示器角度为90度
        prizeLevel = intent.getStringExtra("prizelevel");
        requestAwardUserIcon();
        //创建IconDrawToastView并将其加入布局
        iconDrawToastView = new IconDrawToastView(this, null, mScrenWidth, mScrenHeight, 36, 0);
        iconDrawToastView.setToastViewHideLinster(IconDrawAwardedActivity.this);
        iconDrawToastView.setImage(bgBitmap, bar);
        // Android rotation is clockwise, so turning 270 degrees about the top-left corner swings
        // the view up above the screen. Shifting it down by the screen height brings it back. For
        // example, a 1080x1920 view then covers 0..1920 horizontally and 0..1080 vertically.
        if (orientation == 270) {
            iconDrawToastView.setPivotX(0f);
            iconDrawToastView.setPivotY(0f);
            iconDrawToastView.setRotation(orientation);
            iconDrawToastView.setTranslationY(mScrenHeight);
        }
        // A missing winner still gets the toast, with a single space as the caption, so the
        // dismiss timer starts either way.
        if (awardUserInfo != null) {
            iconDrawToastView.show(SOCKET_READ_TIME_OUT_5, awardUserInfo.getUser_name());
        } else {
            iconDrawToastView.show(SOCKET_READ_TIME_OUT_5, " ");
        }
        // For 270, width and height are swapped so that the rotated view exactly covers the
        // screen.
        addContentView(iconDrawToastView, orientation == 270 ? new FrameLayout.LayoutParams(mScrenHeight, mScrenWidth) :
                new FrameLayout.LayoutParams(mScrenWidth, mScrenHeight));
        iconDrawToastView.setPrizeLevel(prizeLevel);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the win music restarts each time the activity comes back; it is
        // stopped only in hideToastView.
        mMusicPlayerManager.startMusic(R.raw.luckdraw_win);
    }

    /**
     * Downloads the winner's avatar and hands a circular copy to the toast view. It does nothing
     * when no winner was passed, and failures or cancels only log, so the icon keeps its initial
     * picture.
     */
    private void requestAwardUserIcon() {
        if (awardUserInfo == null) {
            return;
        }
        Log.d("lk", "awardUserInfo.getUserIconUrl:" + awardUserInfo.getUserIconUrl());
        mLoadManager.loadImage(awardUserInfo.getUserIconUrl(),
                new LoadManager.DownloadImageLinstener() {
                    @Override
                    public void onDownloadSucceed(String url, Bitmap praramBitmap) {
                        int width = praramBitmap.getWidth();
                        int height = praramBitmap.getHeight();
                        Bitmap img;
                        //下载的图片已是320*320时不再调整尺寸
                        if (width == 320 && height == 320) {
                            img = ImageUtil.imageScale(0.6f, 0.6f, praramBitmap);
                        } else {
                            img = ImageUtil.imageScale(0.6f, 0.6f, ImageUtil.resizeImage(praramBitmap, 320, 320));
                        }
                        iconDrawToastView.setAwardUserIcon(ImageUtil.getCircleBitmap(img));
                        Log.d("lk", "AwardUserIcon downloadSucceed");
                    }

                    @Override
                    public void onDownloadCanceled(String url) {
                        Log.i("lk", "url:" + url + "### download Canceled" + " ###");

                    }

                    @Override
                    public void onDownloadProgress(int progress) {
                        Log.i("lk", "progress:" + progress + "### download progress" + " ###");
                    }

                    @Override
                    public void onDownloadFailed(String url) {
                        Log.i("lk", "url:" + url + "### download failed" + " ###");

                    }
                }, 320, 320, SOCKET_READ_TIME_OUT_5);
    }

    /**
     * Called from the toast view's dismiss task once the show duration ends; the caller receives
     * result code 12.
     */
    @Override
    public void hideToastView() {
        Log.d("lk", "hindeToastView");
        mMusicPlayerManager.stopMusic();
        setResult(12);
        finish();
    }
}
