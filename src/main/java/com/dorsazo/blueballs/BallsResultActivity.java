/*
 * Full-screen result screen that plays a win sound and shows a ToastView with a bundled image and
 * the prize picture passed in the Intent. It closes itself when the view reports it has hidden.
 * onCreate reads the display time, result text, orientation and image bytes from the Intent,
 * chooses a rotation for some device models and sizes the view to the screen. Playback is paused
 * in onPause and released in onDestroy.
 */
package com.dorsazo.blueballs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dorsazo.roulette.GameApplication;
import com.dorsazo.roulettegame.R;

public class BallsResultActivity extends Activity implements ToastView.OnToastViewListener {

	private MediaPlayer mMediaPlayer;
	private int mReminderTime = 10000;
	private String result = null;
	private int width;
	private int height;

	private String model = Build.MODEL;
	private int orientation = 270;
	private byte[] bitmapByte = null;

	private ToastView toastView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		setContentView(R.layout.ballsresult);

		startMusic();
		
		Intent intent = getIntent();
		// Defaults to 10000 ms when the extra is absent, the same as the field's initial value.
		mReminderTime = intent.getIntExtra("mReminderTime", 10*1000);
		result = intent.getStringExtra("result");
		orientation = intent.getIntExtra("orientation", 0);
		bitmapByte = intent.getByteArrayExtra("bitmap");
		// On these device models the orientation extra is overridden with 90, which skips the
		// rotation block below.
		if (!TextUtils.isEmpty(model) && (model.startsWith("dorsazo-jk3288") || model.startsWith("st-tx3288"))
				|| model.startsWith("st-p212-01") || model.startsWith("st-rk3368") || ModelUtils.isModel(model) || model.endsWith("Hi3751V811")) {
			orientation = 90;
		}
		width = GameApplication.screenWidth;
		height = GameApplication.screenHeight;

		toastView = new ToastView(this, null, width,height, 36, 0);
		toastView.SetOnToastViewListener(this);
		Bitmap Bitmap1  = BitmapFactory.decodeResource(getResources(),R.drawable.zhuanquan);
		Bitmap Bitmap2 = bytes2Bimap(bitmapByte);
		// An empty byte array gives null from bytes2Bimap, and the bundled awardballs drawable is
		// shown instead.
		if (Bitmap2 != null) {
			toastView.setImage(Bitmap1,Bitmap2);
			Log.d("lk","toastView step 1");
		} else {
			Bitmap Bitmap3  = BitmapFactory.decodeResource(getResources(),R.drawable.awardballs);
			toastView.setImage(Bitmap1,Bitmap3);
			Log.d("lk","toastView step 2");
		}
		Log.d("GameActivity","mReminderTime:"+mReminderTime+"   result:"+result);
		toastView.show(mReminderTime,result);
		// Rotating 270 degrees about the top-left corner swings the view above the screen, and
		// moving it down by the screen height brings it back. On a 1920x1080 screen and a model
		// outside the list below, the view is laid out 1080 wide and 1920 tall, rotates to span y
		// -1080 to 0, and the shift places it at 0 to 1080.
		if(orientation == 270){
			toastView.setPivotX(0);
			toastView.setPivotY(0);
			toastView.setRotation(orientation);
			toastView.setTranslationY(height);
		}

		if (TextUtils.equals(model,"dorsazo-jk3188-a") || TextUtils.equals(model,"dorsazo-jk3288-a") || TextUtils.equals(model,"dorsazo-jk3288-c") || TextUtils.equals(model,"st-p212-01") || model.startsWith("st-rk3368") || ModelUtils.isModel(model) || model.endsWith("Hi3751V811")) {
			addContentView(toastView, orientation == 270? new FrameLayout.LayoutParams(width, height):new FrameLayout.LayoutParams(width,height));
		} else {
			// Outside the listed models a rotated view gets swapped dimensions, so that after
			// rotation it covers the screen.
			addContentView(toastView, orientation == 270? new FrameLayout.LayoutParams(height, width):new FrameLayout.LayoutParams(width,height));
		}
	}

	/**
	 * Returns null for an empty array; decodeByteArray also returns null when the bytes cannot be
	 * decoded.
	 */
	public Bitmap bytes2Bimap(byte[] b) {
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}

	private void startMusic() {
		mMediaPlayer = MediaPlayer.create(this, R.raw.balls_win);
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// An IllegalStateException from start is logged so that it does not abort onCreate.
		try {

			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mMediaPlayer.start();

		} catch (java.lang.IllegalStateException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// swallow the back key so the result screen cannot be dismissed early
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public void onHide() {
		Log.d("GameActivity","onHide");
		// Result code 1 is set before finishing, so a caller that started this screen for a result
		// receives it.
		this.setResult(1);
		finish();
	}
}
