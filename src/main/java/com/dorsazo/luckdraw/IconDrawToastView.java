/*
 * A FrameLayout that stacks the award screen's layers and dismisses itself after a timeout. From
 * bottom to top, the constructor adds a full-size result background, a 2500-pixel rays view, a
 * half-transparent black layer, the gift image, a tip line, a round winner icon and a name
 * caption. show starts a handler task that turns the rays every 300 ms and posts a dismiss task.
 * When that task fires, it hides the view, stops both tasks and notifies the hide listener and any
 * dismiss listener.
 */
package com.dorsazo.luckdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsazo.hotwindgame.R;

public class IconDrawToastView extends FrameLayout {
    final String TAG = "ToastView";

    private static final int DEFAULT_WIDTH = 1280;
    private static final int DEFAULT_HEIGHT = 720;

    private Context mContext;
    private Bitmap selectBitmap;
    private ImageView resultBgImageView;
    private Handler mDismissHandler = new Handler();
    private DismissRunable mDismissRunable = null;
    private OnTostViewDismissListener mOnTostViewDismissListener;
    RoundImageView userIconRoundImageView = null;
    private TextView mCaptionView;   //昵称TextView展示控件
    private TextView mTipView;       //获奖提示信息TextView
    private ImageView mBackgroundView;//光芒（背景图片）
    private ImageView mBlackLayer;  //黑色半透明层
    private ImageView mBarView;    //礼品的图片
    private float mRotate = 0f;     //黑色半透明层旋转的角度
    ToastViewHideLinster mToastViewHideLinster;
    private Handler mRotationHandler = new Handler();
    private int mScreenWidth=0;     //显示器的宽度
    private int mScreenHeight=0;    //显示器的高度
    /**
     * The rays angle in degrees, starting at 270 and advanced only by mRuntimeTask.
     */
    private int mRotation = 270;

    /**
     * Uses 1280x720 as the screen size, which makes the gift image 700x525.
     */
    public IconDrawToastView(Context context) {
        this(context, DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    /**
     * A blackLayer of 0 gives black text and any other value white, while a textSize of zero or
     * less falls back to 36.
     */
    public IconDrawToastView(Context context, AttributeSet attrs, int screenWidth, int screenHeight, int textSize, int blackLayer) {
        super(context, attrs);
        selectBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.select);
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        mContext = context;
        mDismissRunable = new DismissRunable(this);
        resultBgImageView = new ImageView(mContext);
        resultBgImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        resultBgImageView.setImageResource(R.drawable.result_bg);
        // Indexes 0 and 1 keep the result background and the rays at the bottom of the stack, and
        // later children go on top.
        addView(resultBgImageView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 显示背景图片（光芒）
        mBackgroundView = new ImageView(mContext);
        mBackgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The 2500-pixel square's inscribed circle has radius 1250, which exceeds the roughly
        // 1101-pixel half-diagonal of a 1920x1080 screen, so the rotating rays cover it at every
        // angle.
        addView(mBackgroundView, 1, new FrameLayout.LayoutParams(2500, 2500, Gravity.CENTER));
        // 黑色半透明层
        mBlackLayer = new ImageView(mContext);
        mBlackLayer.setBackgroundColor(Color.argb(128, 0, 0, 0));
        mBlackLayer.setRotation(mRotate);
        addView(mBlackLayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 造型的图片
        mBarView = new ImageView(mContext);
        float imageW = 0.0f;
        float imageH = 0.0f;
        // The gift image is the shorter screen side minus 20 wide and three quarters of that high,
        // so a 1920x1080 screen gives 1060x795.
        if (mScreenWidth > mScreenHeight) {
            imageW = mScreenHeight - 20;
            imageH = imageW * 0.75f;
        }else {
            imageW = mScreenWidth - 20;
            imageH = imageW * 0.75f;
        }
        addView(mBarView, new FrameLayout.LayoutParams((int) imageW, (int) imageH, Gravity.CENTER));
        // 显示提示
        mTipView = new TextView(mContext);
        if (blackLayer == 0) {
            mTipView.setTextColor(Color.BLACK);
        } else {
            mTipView.setTextColor(Color.WHITE);
        }
        textSize = textSize > 0 ? textSize : 36;   //Text默认大小36
        mTipView.setTextSize(textSize);
        mTipView.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams mTipParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mTipParams.gravity = Gravity.CENTER;
        // With centre gravity, FrameLayout offsets a child by its margins. The tip therefore sits
        // 120 px above centre, the icon below it 30 px right and 50 px down, and the caption 150
        // px down.
        mTipParams.bottomMargin = 120;
        addView(mTipView, mTipParams);
        //显示获奖用户头像
        userIconRoundImageView = new RoundImageView(mContext);
        userIconRoundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams mUserIconParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mUserIconParams.gravity = Gravity.CENTER;
        mUserIconParams.leftMargin = 30;
        mUserIconParams.topMargin = 50;
        // Starts with the bundled select bitmap; setAwardUserIcon later supplies the winner's
        // picture through setBgBitmap.
        userIconRoundImageView.setBitmap(selectBitmap);

        addView(userIconRoundImageView, mUserIconParams);
        // 显示昵称
        mCaptionView = new TextView(mContext);
        if (blackLayer == 0) {
            mCaptionView.setTextColor(Color.BLACK);
        } else {
            mCaptionView.setTextColor(Color.WHITE);
        }
        textSize = textSize > 0 ? textSize : 36;   //Text默认大小36
        mCaptionView.setTextSize(textSize);
        FrameLayout.LayoutParams mCaptionParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mCaptionParams.gravity = Gravity.CENTER;
        mCaptionParams.topMargin = 150;
        addView(mCaptionView, mCaptionParams);
    }

    public IconDrawToastView(Context context, int screenWidth, int screenHeight) {
        this(context, null, screenWidth, screenHeight, 0, 0);
    }

    public void setPrizeLevel(String prizeLevel) {
        // The level is wrapped in a fixed phrase, and a null level is concatenated as the text
        // null.
        mTipView.setText("获得" + prizeLevel + "的是");
    }

    public void setAwardUserIcon(Bitmap bitmap) {
        userIconRoundImageView.setBgBitmap(bitmap);
    }

    /**
     * Calling show again removes any pending rotation and dismiss posts before reposting them, so
     * the timer restarts instead of stacking. The rays begin turning after 100 ms.
     */
    public void show(int duration, String caption) {
        mCaptionView.setText(caption);
        mRotationHandler.removeCallbacks(mRuntimeTask);
        mRotationHandler.postDelayed(mRuntimeTask, 100);
        if (mDismissRunable != null) {
            mDismissHandler.removeCallbacks(mDismissRunable);
            mDismissHandler.postDelayed(mDismissRunable, duration);
        }
    }

    /**
     * Only makes the view invisible and leaves it attached. Removing the callbacks is what stops
     * the rotation loop, which would otherwise repost itself indefinitely.
     */
    public void hide() {
        setVisibility(View.INVISIBLE);
        mRotationHandler.removeCallbacks(mRuntimeTask);
        if (mDismissRunable != null) {
            mDismissHandler.removeCallbacks(mDismissRunable);
        }
    }

    /**
     * Runs on the main-thread handler once the show duration ends. setToastViewHideLinster must
     * have been called before then, because run invokes the hide listener unconditionally; the
     * dismiss listener is optional.
     */
    class DismissRunable implements Runnable {
        private IconDrawToastView mView;

        DismissRunable(IconDrawToastView v) {
            mView = v;
        }

        @Override
        public void run() {
            mView.hide();
            mToastViewHideLinster.hideToastView();
            if (mOnTostViewDismissListener != null) {
                mOnTostViewDismissListener.onDismiss(mView);
            }
        }
    }

    /**
     * An optional listener, notified after the hide listener when the dismiss task runs.
     */
    public void setOnDlgDismissListener(OnTostViewDismissListener listener) {
        this.mOnTostViewDismissListener = listener;
    }

    public interface OnTostViewDismissListener {
        void onDismiss(IconDrawToastView view);
    }

    /**
     * Adds 10 degrees every 300 ms and applies the angle before the wrap check. Starting from 270,
     * the rays take 280 through 360, then 370, then reset to 0 and continue from 10. Since run is
     * never cleared, only removeCallbacks ends the loop.
     */
    private final Runnable mRuntimeTask = new Runnable() {
        private boolean run = true;

        @Override
        public void run() {
            //让背景图片（光芒）旋转
            mRotation += 10;
            mBackgroundView.setRotation(mRotation);
            if (mRotation > 360) {
                mRotation = 0;
            }
            if (run)
                mRotationHandler.postDelayed(this, 300);
        }
    };

    public void setImage(Bitmap background, Bitmap iconbmp) {
        //设置背景图片（光芒）
        if (background != null) {
            // The rays bitmap becomes the background drawable stretched over the 2500-pixel
            // square, and a null bitmap leaves that layer unchanged.
            BitmapDrawable bd = new BitmapDrawable(getResources(), background);
            int osVer = android.os.Build.VERSION.SDK_INT;
            Log.d(TAG, "[sdk]:"+osVer);
            Log.d(TAG, "[android.os.Build.VERSION_CODES.JELLY_BEAN]:"+16);
            // API levels below 16 lack setBackground, so they use the older setBackgroundDrawable.
            if (osVer < 16) {
                mBackgroundView.setBackgroundDrawable(bd);
            } else {
                mBackgroundView.setBackground(bd);
            }
        }
        //设置造型图片，如果为空则不设置
        if (iconbmp != null) {
            mBarView.setImageBitmap(iconbmp);
        }
    }

    public void setToastViewHideLinster(ToastViewHideLinster mToastViewHideLinster) {
        this.mToastViewHideLinster = mToastViewHideLinster;
    }

    /**
     * 获奖View关闭时的回调接口
     */
    public interface ToastViewHideLinster {
        void hideToastView();
    }
}
