/*
 * A full-screen overlay that shows a caption over a half-transparent black layer, with a centered
 * image bar and a background image that keeps rotating while the overlay is visible. show() sets
 * the text, starts the rotation loop and schedules DismissRunable. When the delay ends,
 * DismissRunable calls hide(), which stops the loop and calls the OnToastViewListener, then
 * notifies the OnTostViewDismissListener. Both loops run on Handlers created with the view, so
 * they post to the thread that built it.
 */
package com.dorsazo.hotwindblueballs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class ToastView extends FrameLayout {

    final String TAG = "ToastView";
    OnToastViewListener mOnToastViewListener;

    private Context mContext;
    private Handler mDismissHandler = new Handler();
    private DismissRunable mDismissRunable = null;
    private TextView mCaptionView;
    private ImageView mBackgroundView, mBarView, mBlackLayer;
    private OnTostViewDismissListener mOnTostViewDismissListener;

    /**
     * Unused initial rotation for the black layer, so it starts unrotated.
     */
    private float mRotate = 0;
    private Handler mRotationHandler = new Handler();
    private int mScreenWidth = 0, mScreenHeight = 0;
    /**
     * Current angle of the background in degrees; it starts at 270 and is advanced by
     * mRuntimeTask.
     */
    private int mRotation = 270;

    public ToastView(Context context) {
        this(context, null, 1280, 720, 0, 0);
    }

    /**
     * Hides the view first, so the onHide callback fires before the dismiss listener receives the
     * view.
     */
    class DismissRunable implements Runnable {
        private ToastView mView;

        DismissRunable(ToastView v) {
            mView = v;
        }

        @Override
        public void run() {
            mView.hide();
            if (null != mOnTostViewDismissListener) {
                mOnTostViewDismissListener.onDismiss(mView);
            }
        }
    }

    /**
     * Builds the children in z-order: rotating background, black layer, bar image, caption. The
     * background is a fixed 2500 px square centered in the frame, whatever the screen size.
     */
    public ToastView(Context context, AttributeSet attrs, int screenWidth, int screenHeight, int size, int color) {
        super(context, attrs);
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        mContext = context;
        mDismissRunable = new DismissRunable(this);
        mBackgroundView = new ImageView(mContext);
        mBackgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(mBackgroundView, 0, new FrameLayout.LayoutParams
        (2500, 2500, Gravity.CENTER));

        mBlackLayer = new ImageView(mContext);
        mBlackLayer.setBackgroundColor(Color.argb(128, 0, 0, 0));
        mBlackLayer.setRotation(mRotate);
        addView(mBlackLayer, new FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        float size1 = 0.75F;
        mBarView = new ImageView(mContext);
        // The bar is sized from the shorter screen side minus 20, at a 4:3 ratio; for example,
        // 1280x720 gives a side of 700 and a 700x525 bar.
        float barSide = mScreenWidth > mScreenHeight ? (mScreenHeight - 20) : (mScreenWidth - 20);
        int barWidth = (int) barSide;
        int barHeight = (int) (size1 * barSide);
        addView(mBarView, new FrameLayout.LayoutParams
                (barWidth, barHeight, Gravity.CENTER));

        mCaptionView = new TextView(mContext);
        // A color of 0 gives black text, and any other value gives white.
        if (color == 0) {
            mCaptionView.setTextColor(Color.BLACK);
        } else {
            mCaptionView.setTextColor(Color.WHITE);
        }
        // A size of zero or less falls back to 36 sp.
        mCaptionView.setTextSize(size <= 0 ? 36 : size);
        mCaptionView.setGravity(Gravity.CENTER);
        addView(mCaptionView, new FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public ToastView(Context context, int screenWidth, int screenHeight) {
        this(context, null, screenWidth, screenHeight, 0, 0);
    }

    /**
     * Removing pending callbacks before posting means a repeated show() restarts the dismiss timer
     * and keeps a single rotation loop; rotation begins 100 ms after the call, and the view hides
     * after time milliseconds.
     */
    public void show(int time, String data) {
        mCaptionView.setText(data);
        setVisibility(VISIBLE);

        mRotationHandler.removeCallbacks(mRuntimeTask);
        mRotationHandler.postDelayed(mRuntimeTask, 100);
        if (mDismissRunable != null) {
            mDismissHandler.removeCallbacks(mDismissRunable);
            mDismissHandler.postDelayed(mDismissRunable, time);
        }
    }

    /**
     * Turns the background 10 degrees every 300 ms; the run flag is never cleared, so only
     * removeCallbacks in hide() or show() stops the loop.
     */
    protected final Runnable mRuntimeTask = new Runnable() {

        private boolean run = true;

        public void run() {

            mRotation += 10;
            mBackgroundView.setRotation(mRotation);

            // The angle is applied before it wraps: 360 becomes 370, which is drawn and then reset
            // to 0, so the next tick draws 10.
            if (mRotation > 360) {
                mRotation = 0;
            }
            if (run) {
                mRotationHandler.postDelayed(this, 300);
            }
        }

    };

    /**
     * Also called from DismissRunable when the show() timer ends; it cancels both pending tasks so
     * a manual hide does not trigger a second dismissal.
     */
    public void hide() {
        setVisibility(INVISIBLE);
        mRotationHandler.removeCallbacks(mRuntimeTask);

        if (mDismissRunable != null) {
            mDismissHandler.removeCallbacks(mDismissRunable);
            // Calls onHide on the listener set through SetOnToastViewListener.
            mOnToastViewListener.onHide();
        }

    }

    public void setOnDlgDismissListener(OnTostViewDismissListener l) {
        mOnTostViewDismissListener = l;
    }

    public interface OnTostViewDismissListener {
        public void onDismiss(ToastView d);
    }

    /**
     * The background bitmap goes on the rotating view as its background drawable, and the prize
     * bitmap goes into the bar; a null argument leaves that view unchanged.
     */
    public void setImage(Bitmap backGround, Bitmap prise) {


        if (backGround != null) {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), backGround);
            int sdk = Build.VERSION.SDK_INT;
            Log.d(TAG,"[sdk]:"+sdk);
            Log.d(TAG,"[android.os.Build.VERSION_CODES.JELLY_BEAN]:"+Build.VERSION_CODES.JELLY_BEAN);
            // View.setBackground exists only from API 16 (JELLY_BEAN), so older releases use
            // setBackgroundDrawable.
            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                mBackgroundView.setBackgroundDrawable(bitmapDrawable);
            } else {
                mBackgroundView.setBackground(bitmapDrawable);
            }
        }

        if (prise != null) {
            mBarView.setImageBitmap(prise);
        }
    }

    public void setWinImage(Bitmap prise) {
        if (prise != null) {
            mBarView.setImageBitmap(prise);
        }
    }


    interface OnToastViewListener {
        void onHide();
    }

    public void SetOnToastViewListener(OnToastViewListener listener) {
        mOnToastViewListener = listener;
    }

}
