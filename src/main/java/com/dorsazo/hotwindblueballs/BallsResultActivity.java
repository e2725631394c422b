/*
 * Shows a full-screen result prompt and plays a win sound while it is up. onCreate reads the
 * reminder time, result text, orientation and optional image bytes from the launching Intent. It
 * then builds a ToastView the size of the display, gives it R.drawable.zhuanquan plus the decoded
 * image or a bundled one, and rotates it when the orientation is 270. When the view calls onHide,
 * the activity returns result code 1 and finishes.
 */
package com.dorsazo.hotwindblueballs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dorsazo.hotwindgame.R;

public class BallsResultActivity extends Activity implements ToastView.OnToastViewListener {
    /**
     * The field defaults (10000 here, 270 for orientation) are overwritten in onCreate; a missing
     * "orientation" extra yields 0, not 270.
     */
    private int mReminderTime = 10000;
    private int width;
    private int height;
    private ToastView toastView;
    private String result = null;
    private String model = Build.MODEL;
    private int orientation = 270;
    private byte[] bitmapByte = null;
    private MediaPlayer mMediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        // Hide the status bar and the navigation bar.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        setContentView(R.layout.ballsresult);

        startMusic();

        Intent intent = getIntent();
        mReminderTime = intent.getIntExtra("mReminderTime", 10000);
        result = intent.getStringExtra("result");
        orientation = intent.getIntExtra("orientation", 0) ;
        bitmapByte = intent.getByteArrayExtra("bitmap");

        //竖屏
        if(TextUtils.equals(model, "dorsazo-jk3188-a") || TextUtils.equals(model, "dorsazo-jk3288-a")
                || TextUtils.equals(model, "dorsazo-jk3288-c") || model.startsWith("st-tx3288")
                || ModelUtils.isModel(model)){
            // On these model names, or any ModelUtils.isModel match, orientation becomes 90, so
            // the rotation below is skipped whatever the Intent said.
            orientation = 90;
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;

        // The view is sized from the display's pixel width and height read just above.
        toastView = new ToastView(this,null,width,height,36, 0);

        //设置监听
        toastView.SetOnToastViewListener(this);

        Bitmap bitmap1 =BitmapFactory.decodeResource(getResources(),R.drawable.zhuanquan);
        Bitmap bitmap2 = bytes2Bimap(bitmapByte);

        // A missing, empty or undecodable byte array gives null here, and the bundled
        // R.drawable.awardballs is shown instead.
        if (null != bitmap2){
            toastView.setImage(bitmap1,bitmap2);
            Log.d("lk","toastView step 1");
        } else {
            Bitmap bitmap3 =BitmapFactory.decodeResource(getResources(),R.drawable.awardballs);
            toastView.setImage(bitmap1,bitmap3);
            Log.d("lk","toastView step 2");
        }
        Log.d("GameActivity","mReminderTime:" + mReminderTime +"   result:" + result);
        toastView.show(mReminderTime,result);

        // Example on a 1920×1080 display: the view is laid out 1080 wide and 1920 tall. It is
        // turned 270° about its top-left corner, which puts it in the band above the screen, then
        // moved down by 1080 so it covers the whole display.
        if(orientation == 270){
            toastView.setPivotX(0f);
            toastView.setPivotY(0f);
            toastView.setRotation(orientation);
            toastView.setTranslationY(height);
        }

        if(TextUtils.equals(model, "dorsazo-jk3188-a") || TextUtils.equals(model, "dorsazo-jk3288-a")
                || TextUtils.equals(model, "dorsazo-jk3288-c") || model.startsWith("st-tx3288")
                || ModelUtils.isModel(model)) {
            // Both branches give width × height here, since orientation is always 90 on these
            // models.
            addContentView(toastView, orientation == 270 ? new FrameLayout.LayoutParams(width, height) :  new FrameLayout.LayoutParams(width ,height));
        } else {
            addContentView(toastView, orientation == 270 ? new FrameLayout.LayoutParams(height, width) :  new FrameLayout.LayoutParams(width ,height));
        }
    }

    public Bitmap bytes2Bimap(byte[] b) {
        if (b != null && b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        } else {
            return null;
        }
    }


    /**
     * The player comes from MediaPlayer.create on the raw resource and is started directly; an
     * IllegalStateException from that start is caught and logged.
     */
    private void startMusic() {
        mMediaPlayer = MediaPlayer.create(BallsResultActivity.this, R.raw.balls_win);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mMediaPlayer.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != mMediaPlayer && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on both key down and key up, so the prompt closes only through onHide;
        // other keys pass through normally.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mMediaPlayer) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            // The player is released whether or not it was still playing.
            mMediaPlayer.release();
        }
    }

    @Override
    public void onHide() {
        Log.d("GameActivity","onHide");
        // Result code 1 goes back to whichever activity started this one for a result.
        setResult(1);
        finish();
    }
}
