/*
 * Full-screen result overlay that stacks, bottom to top, a rotating background image, a
 * half-transparent black layer, a result image and a centred caption. show sets the caption,
 * restarts a rotation loop and reschedules the auto-dismiss; hide stops both and calls the hide
 * listener, and the dismiss task calls hide before the dismiss listener. Both handlers are bound
 * to the thread that builds the view, so construction must happen on a thread with a Looper,
 * normally the UI thread.
 */
package com.dorsazo.blueballs;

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

public class ToastView extends FrameLayout {

    final String TAG = "ToastView";

    // 显示提示文字图
    private TextView mCaptionView;
    private ImageView mBarView;
    // 背景
    private ImageView mBackgroundView;
    // 上下文
    private Context mContext;
    // 自动消隐
    private Handler mDismissHandler = new Handler();
    /**
     * Set in the constructor and never replaced, so show and hide always reach their dismiss
     * steps.
     */
    private DismissRunable mDismissRunable = null;  // 自动消失

    private OnTostViewDismissListener mOnTostViewDismissListener;
    // 黑色遮罩层
    private ImageView mBlackLayer;
    private float mRotate = 0;
    private Handler mRotationHandler = new Handler();
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    /**
     * Background rotation in degrees, starting at 270 and advanced by the rotation task.
     */
    private int mRotation = 270;
    /**
     * Called on every hide, including one from auto-dismiss, whereas the dismiss listener runs
     * only on auto-dismiss.
     */
    OnToastViewListener mOnToastViewListener;

    interface OnToastViewListener {
        void onHide();
    }

    public ToastView(Context context) {
        this(context, 1280, 720);
    }

    public ToastView(Context context, int screenW, int screenH) {
        // Passing zero for text size and back-layer size gives a 36 sp caption in black.
        this(context, null, screenW, screenH, 0, 0);
    }

    public ToastView(Context context, AttributeSet attrs, int screenW, int screenH, int textSize, int backLayerSize) {
        super(context, attrs);
        mScreenWidth = screenW;
        mScreenHeight = screenH;
        mContext = context;
        // 自动关闭对象
        mDismissRunable = new DismissRunable(this);


        // 背景图
        mBackgroundView = new ImageView(mContext);
        mBackgroundView.setScaleType(ImageView.ScaleType.FIT_XY);

        // Index 0 puts the background under every view added later; a 2500 square has a half-side
        // of 1250, more than the 734 half-diagonal of a 1280 by 720 view, so it covers the view at
        // any rotation.
        addView(mBackgroundView, 0, new LayoutParams(2500, 2500, Gravity.CENTER));

        mBlackLayer = new ImageView(mContext);
        mBlackLayer.setBackgroundColor(Color.argb(128, 0, 0, 0));
        mBlackLayer.setRotation(mRotate);
        addView(mBlackLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // 游戏结果
        mBarView = new ImageView(mContext);
        // The result image is sized from the shorter screen side less 20, at a 4:3 ratio; 1280 by
        // 720 gives 700 by 525.
        int width = mScreenWidth > mScreenHeight ? mScreenHeight - 20 : mScreenWidth - 20;
        addView(mBarView, new LayoutParams(width, (int)(width * 0.75f), Gravity.CENTER));

        // Setup text style
        mCaptionView = new TextView(mContext);
        if (backLayerSize == 0) {
            mCaptionView.setTextColor(Color.BLACK);
        } else {
            mCaptionView.setTextColor(Color.WHITE);
        }

        mCaptionView.setTextSize(textSize > 0 ? textSize : 36);

        mCaptionView.setGravity(Gravity.CENTER);

        // 字幕宽高为wrap_content，居中显示
        addView(mCaptionView, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));

    }

    final private Runnable mRuntimeTask = new Runnable() {

        // Nothing clears this flag, so the loop stops only when show or hide removes its
        // callbacks.
        private boolean run = true;

        @Override
        public void run() {
            // Adds 10 degrees every 300 ms; from 270 it goes 280 up to 360, then 370, then wraps
            // so the next value is 10.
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


    public void show(int millisecond, String msg) {
        mCaptionView.setText(msg);
        this.setVisibility(View.VISIBLE);

        // Removing first keeps a repeated show from running two loops at once.
        mRotationHandler.removeCallbacks(mRuntimeTask);
        mRotationHandler.postDelayed(mRuntimeTask, 100);
        // 存在自动消失，则取消之前的消失
        if (mDismissRunable != null) {
            // A later show restarts the timer: show(3000) followed by show(2000) one second later
            // hides two seconds after the second call.
            mDismissHandler.removeCallbacks(mDismissRunable);
            // 启动新的消失
            mDismissHandler.postDelayed(mDismissRunable, millisecond);
        }
    }

    public void hide() {
        this.setVisibility(View.INVISIBLE);
        mRotationHandler.removeCallbacks(mRuntimeTask);
        if (mDismissRunable != null) {
            mDismissHandler.removeCallbacks(mDismissRunable);
            if (mOnToastViewListener != null) {
                mOnToastViewListener.onHide();
            }
        }
    }

    // 自动消失
    class DismissRunable implements Runnable {
        private ToastView mView;

        DismissRunable(ToastView view) {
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

    // 对话框自动消失接口
    public interface OnTostViewDismissListener {
        void onDismiss(ToastView dialog);
    }

    public void setOnDlgDismissListener(OnTostViewDismissListener listener) {
        mOnTostViewDismissListener = listener;
    }

    // 设置对话框背景
    public void setImage(Bitmap bgBitmap, Bitmap challengeBitmap) {
        // A null bitmap leaves the current image in place; setBackground exists only from Jelly
        // Bean onward, so older versions use setBackgroundDrawable.
        if (bgBitmap != null) {
            BitmapDrawable drawable = new BitmapDrawable(this.getResources(), bgBitmap);

            int sdk = android.os.Build.VERSION.SDK_INT;
            Log.d(TAG, "[sdk]:" + sdk);
            Log.d(TAG, "[android.os.Build.VERSION_CODES.JELLY_BEAN]:" + android.os.Build.VERSION_CODES.JELLY_BEAN);
            if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                mBackgroundView.setBackgroundDrawable(drawable);
            } else {
                mBackgroundView.setBackground(drawable);
            }
        }

        if (challengeBitmap != null) {
            mBarView.setImageBitmap(challengeBitmap);
        }
    }

    public void setWinImage(Bitmap bm) {
        if (bm != null) {
            mBarView.setImageBitmap(bm);
        }
    }

    public void SetOnToastViewListener(OnToastViewListener listener) {
        mOnToastViewListener = listener;
    }
}
