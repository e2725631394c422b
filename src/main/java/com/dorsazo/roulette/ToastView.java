/*
 * Shows a full-screen overlay: a caption over a spinning background image, a half-transparent
 * black layer and a centred bar image, and hides it after a set time. show() sets the text, makes
 * the view visible, starts a repeating rotation task on one Handler and schedules a DismissRunable
 * on another. hide() makes the view invisible and cancels both tasks. When the dismiss task fires,
 * it calls hide() and then the listener set through setOnDlgDismissListener. setImage and
 * setWinImage supply the bitmaps, and a null argument leaves that image as it was.
 */
package com.dorsazo.roulette;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class ToastView extends FrameLayout {
	final String TAG = "ToastView";
	private Handler mDismissHandler = new Handler();
	private DismissRunable mDismissRunable = null;
	private Context mContext;
	private ImageView mBackgroundView;
	private ImageView mBlackLayer;
	private ImageView mBarView;
	private TextView mCaptionView;
	private OnTostViewDismissListener mOnTostViewDismissListener;

	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
    /**
     * This is the starting angle. The task adds 10 before each setRotation, so the first frame
     * drawn is at 280.
     */
    private int mRotation = 270;
    
    // Turns the background by 10 degrees every 300 ms.
 private final Runnable mRuntimeTask = new Runnable() {
        private boolean run = true;
        @Override
        public void run() {
            mRotation += 10;
            mBackgroundView.setRotation(mRotation);
            // The reset happens after the angle has been applied: 370 is drawn, then the angle
            // becomes 0, so the next frame is at 10.
            if (mRotation > 360) {
            	mRotation = 0;
            }
            if (run) {
                mRotationHandler.postDelayed(this, 300);
            }
        }
    };

   
	public interface OnTostViewDismissListener {
		void onDismiss( ToastView view);
	}

	public ToastView(Context context) {
		// Uses a default 1280x720 window, which gives a 700x525 bar.
		this(context, null, 1280,720,0,0);
	}

	public ToastView(Context context, int winWidth, int winHeight) {
		this(context, null, winWidth, winHeight,0,0);
	}
	public ToastView(Context context, AttributeSet attrs,int winWidth, int winHeight, int textSize, int textColor) {
		super(context, attrs);
		mScreenWidth = winWidth;
		mScreenHeight = winHeight;
		mContext = context;
		
		mDismissRunable = new DismissRunable(this);
		mBackgroundView = new ImageView(mContext);
		mBackgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
		
		
		// Index 0 keeps the background beneath every later child. The 2500 square stays larger
		// than the default window's diagonal (about 1469) at any angle.
		addView(mBackgroundView, 0, new LayoutParams(2500, 2500, Gravity.CENTER));
		
		mBlackLayer = new ImageView(mContext);
		mBlackLayer.setBackgroundColor(Color.argb(128, 0, 0, 0));
		mBlackLayer.setRotation(0);
		// -1 is MATCH_PARENT, so the dimming layer covers the whole view.
		addView(mBlackLayer, new LayoutParams(-1, -1));
		
		
		mBarView = new ImageView(mContext);
		float size = 0;
		// The bar's width is the shorter window side minus 20, and its height is 75% of that. For
		// example, 720 gives 700 by 525.
		if ( mScreenWidth  > mScreenHeight){
			size = (float)(mScreenHeight-20) ;
		}
		else{
			size = (float)(mScreenWidth-20) ;
		}
		addView(mBarView, new LayoutParams((int)size, (int)(size*0.75f), Gravity.CENTER));

		mCaptionView = new TextView(mContext);
		// Any nonzero argument gives white, not the colour value passed in.
		if ( textColor == 0){
			mCaptionView.setTextColor(Color.BLACK);
		}
		else{
			mCaptionView.setTextColor(Color.WHITE);
		}
		// A size of zero or less falls back to 36.
		if ( textSize <= 0 ){
			mCaptionView.setTextSize(36);
		}
		else{
			mCaptionView.setTextSize(textSize);
		}
		mCaptionView.setGravity(Gravity.CENTER);
		// -2 is WRAP_CONTENT, so the caption is only as big as its text and sits centred.
		addView(mCaptionView, new LayoutParams(-2, -2,  Gravity.CENTER));

	}
	public void setTextColor(int textColor){
		if ( textColor == 0){
			mCaptionView.setTextColor(Color.BLACK);
		}
		else{
			mCaptionView.setTextColor(Color.WHITE);
		}
	}
	public void setTextSize(int textSize){
		// Unlike the constructor, this has no fallback for sizes of zero or less.
		mCaptionView.setTextSize(textSize);
	}
	private Handler mRotationHandler = new Handler();
	public void show(int duration, String caption) {
		mCaptionView.setText(caption);
		setVisibility(View.VISIBLE);

		// Removing before posting means repeated show() calls never run two rotation loops at once
		// and always restart the dismiss timer. The duration is in milliseconds.
		mRotationHandler.removeCallbacks(mRuntimeTask);
		mRotationHandler.postDelayed(mRuntimeTask, 100);
		if ( mDismissRunable != null){
			mDismissHandler.removeCallbacks(mDismissRunable);
			mDismissHandler.postDelayed(mDismissRunable, duration);
		}
	}

	public void hide() {
		setVisibility(View.INVISIBLE);
		// The angle is kept, so the next show() continues the spin from where it stopped.
		mRotationHandler.removeCallbacks(mRuntimeTask);
		if ( mDismissRunable != null){
			mDismissHandler.removeCallbacks(mDismissRunable);
		}
	}

	public void setOnDlgDismissListener(OnTostViewDismissListener l) {
		mOnTostViewDismissListener = l;
	}

	public void setImage(Bitmap bitmap,Bitmap bitmap2) {
		if (bitmap != null) {
			
			BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);

			int sdk = android.os.Build.VERSION.SDK_INT;
		    Log.d(TAG,"[sdk]:"+sdk);
		    Log.d(TAG,"[android.os.Build.VERSION_CODES.JELLY_BEAN]:"+android.os.Build.VERSION_CODES.JELLY_BEAN);
		   
		    // setBackground only exists from API 16 (JELLY_BEAN), so older devices use
		    // setBackgroundDrawable instead.
		    if(sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
		    	mBackgroundView.setBackgroundDrawable(drawable);
		    } else {
		    	mBackgroundView.setBackground(drawable);
		    }
		}
		if (bitmap2 != null) {
			mBarView.setImageBitmap(bitmap2);
		}
	}
	
	public void setWinImage(Bitmap bitmap_win) {
		if (bitmap_win != null) {
			mBarView.setImageBitmap(bitmap_win);
		}
	}
	/**
	 * Holds this ToastView and reads the listener from the enclosing instance. It is created once
	 * in the constructor and reused for every show().
	 */
	class DismissRunable implements Runnable {
		private ToastView mView;

		DismissRunable(ToastView view) {
			this.mView = view;
		}

		@Override
		public void run() {
			// The view is hidden before the listener runs, so the listener sees it already
			// invisible and both tasks cancelled.
			mView.hide();
			if (mOnTostViewDismissListener != null) {
				mOnTostViewDismissListener.onDismiss(mView);
			}
		}
	}
}
