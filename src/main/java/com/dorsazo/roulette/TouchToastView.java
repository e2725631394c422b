/*
 * Overlay that shows an image spinning behind a half-transparent black layer, a centred bar image
 * sized from the screen, a 250x250 image made from a string, and a caption. show sets the text,
 * starts the spin task on mRotationHandler and schedules DismissRunable on mDismissHandler. When
 * the delay runs out, DismissRunable hides the view and tells the listener. hide makes the view
 * invisible and cancels both pending tasks.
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
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsazo.roulette.utils.ImageUtil;

public class TouchToastView extends FrameLayout {

    final String TAG = "ToastView";

    private Context mContext;

    private TextView mCaptionView;
    private ImageView mBackgroundView;
    private ImageView mqrImageView;
    private float mRotate;
    private ImageView mBlackLayer;
    private ImageView mBarView;

    private Handler mDismissHandler = new Handler();
    private DismissRunable mDismissRunable = null;
    private OnTostViewDismissListener mOnTostViewDismissListener;

    private int mScreenWidth = 0;
    private int mScreenHeight = 0;

    public TouchToastView(Context context) {
        // Defaults to 1280x720, text size 0 (36) and colour 0 (black).
        this(context, null, 1280, 720, 0, 0);
    }

    public TouchToastView(Context context, int mScreenWidth, int mScreenHeight) {
        this(context, null, mScreenWidth, mScreenHeight, 0, 0);
    }

    public void setWin_Qr_ImageView(String url) {
        Log.d("lk", "[TouchToastView][setWin_Qr_ImageView]" + " url:" + url);
        // Shows the bitmap that ImageUtil.encode builds from url in the 250x250 slot.
        mqrImageView.setImageBitmap(ImageUtil.encode(url));
    }

    public TouchToastView(Context context, AttributeSet attrs, int mScreenWidth, int mScreenHeight, int mTextSizes,
                          int mTextColor) {
        super(context, attrs);

        this.mScreenWidth = mScreenWidth;
        this.mScreenHeight = mScreenHeight;

        mContext = context;

        mDismissRunable = new DismissRunable(this);
        mBackgroundView = new ImageView(mContext);
        mBackgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Index 0 puts the background at the bottom. At 2500x2500 it is wider than a 1920x1080
        // screen's diagonal of about 2203, so no corner shows while it spins.
        addView(
                mBackgroundView,
                0,
                new FrameLayout.LayoutParams(2500, 2500,
                        Gravity.CENTER));

        mBlackLayer = new ImageView(mContext);
        mBlackLayer.setBackgroundColor(Color.argb(128, 0, 0, 0));
        mBlackLayer.setRotation(mRotate);
        addView(mBlackLayer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mBarView = new ImageView(mContext);
        // Landscape bases the bar on height and portrait on width, and both use a 4:3 box.
        // Example: a landscape height of 720 gives 700 by 525, and a portrait width of 720 also
        // gives 700 by 525.
        if (mScreenWidth > mScreenHeight) {// 横屏
            int mViewHeight = mScreenHeight - 20;
            int mViewWidth = (int) (mViewHeight * 1.0);
            addView(mBarView, new FrameLayout.LayoutParams(mViewWidth,
                    (int) (mViewHeight * 3.0 / 4), Gravity.CENTER));
        } else {// 竖屏
            int mViewWidth = mScreenWidth - 20;
            addView(mBarView, new FrameLayout.LayoutParams(mViewWidth,
                    (int) (mViewWidth * 3.0 / 4), Gravity.CENTER));
        }


        FrameLayout.LayoutParams layoutParames = new FrameLayout.LayoutParams(250, 250);
        // 17 is Gravity.CENTER; the top margin of 100 moves the image down from the centre.
        layoutParames.gravity = 17;
        layoutParames.topMargin = 100;

        mqrImageView = new ImageView(mContext);
        addView(mqrImageView, layoutParames);

        mCaptionView = new TextView(mContext);

        // Colour 0 means black and any other value white, the same rule setTextColor uses.
        if (mTextColor == 0) {
            mCaptionView.setTextColor(Color.BLACK);
        } else {
            mCaptionView.setTextColor(Color.WHITE);
        }
        mCaptionView
                .setTextSize(mTextSizes <= 0 ? 36 : mTextSizes);
        mCaptionView.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = 17;
        // A bottom margin of 100 lifts the centred caption above the image slot.
        params.bottomMargin = 100;
        addView(mCaptionView, params);

    }

    /**
     * Hides the overlay before calling the dismiss listener.
     */
    class DismissRunable implements Runnable {

        private TouchToastView mView;

        DismissRunable(TouchToastView view) {
            mView = view;
        }

        @Override
        public void run() {
            mView.hide();
            if (mOnTostViewDismissListener != null) {
                mOnTostViewDismissListener.onDismiss(mView);
            }
        }
    }

    public void setTextColor(int mTextColor) {
        if (mTextColor == 0) {
            mCaptionView.setTextColor(Color.BLACK);
        } else {
            mCaptionView.setTextColor(Color.WHITE);
        }
    }

    public void setTextSize(int textSizes) {

        mCaptionView.setTextSize(textSizes);
    }

    public void show(int delayMillis, String txt) {

        // A null txt keeps the previous caption.
        if (txt != null) {
            mCaptionView.setText(txt);
        }

        // Removing before posting keeps repeated show calls from stacking spin tasks; the first
        // step runs after 100 ms.
        mRotationHandler.removeCallbacks(mRuntimeTask);
        mRotationHandler.postDelayed(mRuntimeTask, 100);

        if (mDismissRunable != null) {
            // Each show restarts the dismiss timer, so only the last delayMillis counts.
            mDismissHandler.removeCallbacks(mDismissRunable);
            mDismissHandler.postDelayed(mDismissRunable, delayMillis);
        }
    }

    public void hide() {
        // Cancels the spin and any pending dismiss, so the listener is not called after a direct
        // hide.
        this.setVisibility(View.INVISIBLE);

        mRotationHandler.removeCallbacks(mRuntimeTask);

        if (mDismissRunable != null) {
            mDismissHandler.removeCallbacks(mDismissRunable);
        }
    }

    public void setOnDlgDismissListener(OnTostViewDismissListener onDismissListener) {
        mOnTostViewDismissListener = onDismissListener;
    }

    public interface OnTostViewDismissListener {

        void onDismiss(TouchToastView view);
    }

    private Handler mRotationHandler = new Handler();
    /**
     * Starts at 270 and grows by 10 every 300 ms. Example: 360 is kept, 370 is applied and then
     * reset to 0, and the next step shows 10.
     */
    private int mRotation = 270;

    private final Runnable mRuntimeTask = new Runnable() {

        private boolean run = true;

        @Override
        public void run() {
            mRotation += 10;
            mBackgroundView.setRotation(mRotation);

            if (mRotation > 360) {
                mRotation = 0;
            }

            if (run) {
                mRotationHandler.postDelayed(this, 300);
            }
        }
    };

    /**
     * The spinning image goes in as the view's background. Below API 16 the older
     * setBackgroundDrawable is used because setBackground does not exist there. A null argument
     * leaves that image unchanged.
     */
    public void setImage(Bitmap mImageIn, Bitmap mBarIn) {
        if (mImageIn != null) {
            BitmapDrawable bd = new BitmapDrawable(getResources(), mImageIn);

            int sdk = android.os.Build.VERSION.SDK_INT;
            Log.d(TAG, "[sdk]:" + sdk);
            Log.d(TAG, "[android.os.Build.VERSION_CODES.JELLY_BEAN]:"
                    + android.os.Build.VERSION_CODES.JELLY_BEAN);
            if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {

                mBackgroundView.setBackgroundDrawable(bd);

            } else {

                mBackgroundView.setBackground(bd);
            }


        }

        if (mBarIn != null) {

            mBarView.setImageBitmap(mBarIn);
        }

    }

    /**
     * Replaces only the bar image; a null bitmap keeps the current one.
     */
    public void setWinImage(Bitmap image) {
        if (image != null) {
            mBarView.setImageBitmap(image);
        }
    }

}
