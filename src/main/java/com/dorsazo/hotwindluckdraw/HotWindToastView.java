/*
 * Shows a timed overlay made of four stacked children: a large centred background image that
 * spins, a half-transparent black layer over the whole view, a centred bar image and a centred
 * caption. The constructor builds these once, in that order, so the caption draws on top. show
 * sets the caption, restarts the spin task and schedules the dismiss task. hide, whether called
 * directly or by the dismiss task, makes the view invisible and cancels both tasks. The dismiss
 * task then calls the listener, if one is set.
 */
package com.dorsazo.hotwindluckdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class HotWindToastView extends FrameLayout {
    final String TAG = "ToastView";
    private OnTostViewDismissListener mOnTostViewDismissListener;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that constructs the
     * view, and mRotationHandler is built the same way.
     */
    private Handler mDismissHandler = new android.os.Handler();
    private HotWindToastView.DismissRunable mDismissRunable = null;
    private Context mContext;
    private ImageView mBackgroundView;
    private ImageView mBlackLayer;
    private ImageView mBarView;
    private TextView mCaptionView;
    private float mRotate = 0;

    public HotWindToastView(Context context) {
        // Defaults to a 1280x720 screen, text size 36 (from the 0 passed) and black text.
        this(context, null, 1280, 720, 0,0);
    }

    public HotWindToastView(Context context, int w, int h) {
        this(context, null, w, h, 0,0);
    }

    public HotWindToastView(Context context, AttributeSet attrs, int screenWidth, int screenHeight, int textSize, int textColorType) {
        super(context, attrs);
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        mContext = context;
        mDismissRunable = new HotWindToastView.DismissRunable(this);
        mBackgroundView = new ImageView(mContext);
        mBackgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
        // A fixed 2500x2500 square, centred. At 1280x720 its inscribed circle (radius 1250)
        // exceeds the screen's half-diagonal, so the screen stays covered at every spin angle.
        addView(mBackgroundView, 0, new LayoutParams(IMAGE_WIDTH, IMAGE_HEIGHT, Gravity.CENTER));
        mBlackLayer = new ImageView(mContext);
        mBlackLayer.setBackgroundColor(Color.argb(128,0,0,0));
        mBlackLayer.setRotation(mRotate);
        this.addView(mBlackLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mBarView = new ImageView(mContext);
        float len;
        // The bar is sized from the shorter screen side: 1280x720 gives len 700, which makes a
        // 700x525 box.
        if (mScreenWidth > mScreenHeight)
            len = mScreenHeight - 20;
        else
            len = mScreenWidth - 20;
        addView(mBarView, new LayoutParams((int)len, (int)(len*0.75f), Gravity.CENTER));
        mCaptionView = new TextView(mContext);
        if (textColorType == 0)
            mCaptionView.setTextColor(Color.BLACK);
        else
            mCaptionView.setTextColor(Color.WHITE);
        // Zero or negative sizes fall back to 36, in the scaled-pixel units of
        // TextView.setTextSize; the public setTextSize has no such fallback.
        if (textSize <= 0)
            textSize = 36;
        mCaptionView.setTextSize(textSize);
        mCaptionView.setGravity(Gravity.CENTER);
        addView(mCaptionView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setTextColor(int type) {
        if (type == 0)
            mCaptionView.setTextColor(Color.BLACK);
        else
            mCaptionView.setTextColor(Color.WHITE);
    }

    public void setTextSize(int textSize) {
        mCaptionView.setTextSize(textSize);
    }

    private static final int IMAGE_WIDTH = 2500;
    private static final int IMAGE_HEIGHT = 2500;

    private int mScreenWidth = 0;
    private int mScreenHeight = 0;

    public void show(int duration, String caption) {
        // Only the text and timers change here and visibility is untouched, so after hide the view
        // stays invisible until it is made visible again.
        mCaptionView.setText(caption);
        // Removing before posting keeps a single spin chain alive when show is called repeatedly;
        // the first step comes after 100 ms.
        mRotationHandler.removeCallbacks(mRuntimeTask);
        mRotationHandler.postDelayed(mRuntimeTask, 100);
        if(mDismissRunable != null) {
            mDismissHandler.removeCallbacks(mDismissRunable);
            // Re-posting replaces any pending dismiss, so the duration in milliseconds counts from
            // the latest show.
            mDismissHandler.postDelayed(mDismissRunable, duration);
        }
    }

    public void hide() {
        this.setVisibility(View.INVISIBLE);
        mRotationHandler.removeCallbacks(mRuntimeTask);
        if(mDismissRunable != null) {
            mDismissHandler.removeCallbacks(mDismissRunable);
        }
    }

    public void setOnDlgDismissListener(OnTostViewDismissListener onDlgDismissListener) {
        mOnTostViewDismissListener = onDlgDismissListener;
    }

    public void setImage(Bitmap background, Bitmap bar) {
        if (background != null) {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), background);
            Log.d(TAG,"[sdk]:"+Build.VERSION.SDK_INT);
            Log.d(TAG,"[android.os.Build.VERSION_CODES.JELLY_BEAN]:"+Build.VERSION_CODES.JELLY_BEAN);
            // setBackground exists only from API 16; older releases need setBackgroundDrawable. A
            // null argument leaves that image unchanged.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                mBackgroundView.setBackgroundDrawable(bitmapDrawable);
            }
            else {
                mBackgroundView.setBackground(bitmapDrawable);
            }
        }
        if (bar != null) {
            mBarView.setImageBitmap(bar);
        }
    }

    public void setWinImage(Bitmap bar) {
        if (bar != null) {
            mBarView.setImageBitmap(bar);
        }
    }

    /**
     * Being an inner class, it reads the listener field when it runs, so a listener set after show
     * is still called.
     */
    class DismissRunable implements Runnable {
        private HotWindToastView mView;

        DismissRunable(HotWindToastView aDlg) {
            mView = aDlg;
        }

        @Override
        public void run() {
            mView.hide();
            if(mOnTostViewDismissListener != null) {
                mOnTostViewDismissListener.onDismiss(mView);
            }
        }
    }

    public interface OnTostViewDismissListener {
        void onDismiss(HotWindToastView aDlgView);
    }

    private Handler mRotationHandler = new Handler();
    private int mRotation = 270;
    /**
     * Adds 10 degrees every 300 ms starting from 270, drawing 280, 290 … 370; the counter then
     * resets to 0, so the next step draws 10. It reposts itself until show or hide removes it.
     */
    private final Runnable mRuntimeTask = new Runnable() {
        private boolean run = true;
        @Override
        public void run() {
            mRotation += 10;
            mBackgroundView.setRotation(mRotation);
            if (mRotation > 360)
                mRotation = 0;
            if (run)
                mRotationHandler.postDelayed(this, 300);
        }
    };
}
