/*
 * Drops a row of spinning coins from above the top edge down to the bottom. startAnimation adds
 * one coin ImageView per coin width along the longer screen side, each looping seven frames cut
 * from a raw sprite strip. createAnimation then gives each child its own 1500 ms fall with a
 * random start delay and groups the falls in one AnimatorSet. The animator callbacks drive the
 * listener: OnStart fires when the started-animator count goes to 1, each finished animator
 * removes its coin, and OnEnd fires once the frame has no children; OnCancel fires once per run.
 */
package com.dorsazo.roulette;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorsazo.hotwindgame.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class GoldView extends FrameLayout implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

    private AnimatorSet mAnimationDown = null;
    /**
     * Coin edge length in pixels and the horizontal step between coins: 100 when both screen sides
     * exceed 720, otherwise 50.
     */
    private int mGoldRadius = 100;
    private float mRotate = 0;
    private Context mContext;
    private float mScreenWidth;
    private float mScreenHeight;

    /**
     * Number of child animators started but not yet ended; OnStart fires when it goes from 0 to 1.
     */
    private int mAnimationCount = 0;
    /**
     * Cancelling the set can call onAnimationCancel for several child animators; this flag lets
     * only the first report OnCancel until startAnimation clears it.
     */
    private boolean mCancelled = false;
    private OnStateListener mOnStateListener;

    public GoldView(Context context) {
        this(context, 1270, 720);
    }

    public GoldView(Context context, float screenWidth, float screenHeight) {
        super(context);
        mContext = context;
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;

        if (mScreenWidth > 720 && mScreenHeight > 720) {
            mGoldRadius = 100;
        }else{
            mGoldRadius = 50;
        }

    }

    @Override
    public void onAnimationStart(Animator animation) {
        mAnimationCount ++;
        if (mAnimationCount == 1 && mOnStateListener != null){
            mOnStateListener.OnStart();
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        mAnimationCount --;
        // Only the ObjectAnimators built in createAnimation get this listener, so the cast
        // matches; removing the finished coin is what lets the child count reach zero.
        ObjectAnimator objectAnimator = (ObjectAnimator)animation;
        ImageView imageView = (ImageView)objectAnimator.getTarget();
        if (imageView != null) {
            removeView(imageView);
        }

        // OnEnd depends on the frame having no children, not on mAnimationCount, so it fires after
        // the last coin is removed.
        if (getChildCount() <= 0 && mOnStateListener != null){
            mOnStateListener.OnEnd();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        if (mCancelled) {
            return;
        }
        mCancelled = true;
        if (mOnStateListener != null){
            mOnStateListener.OnCancel();
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        invalidate();
    }

    /**
     * With the default 1270x720 and a radius of 100, count = 1270 / 100 = 12 coins at left margins
     * 0, 100 … 1100, each starting one coin height above the top; at a rotation of 90 or 270 the
     * start moves up by the screen width as well.
     */
    public void startAnimation(){
        int count;
        if (mScreenWidth > mScreenHeight) {
            count = (int) (mScreenWidth / mGoldRadius);
        }else{
            count = (int) (mScreenHeight / mGoldRadius);
        }
        for (int i = 0; i < count; i++) {
            AnimationDrawable animationDrawable = getAnimationDrawable();

            ImageView imageView = new ImageView(mContext);
            imageView.setImageDrawable(animationDrawable);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mGoldRadius, mGoldRadius);
            lp.leftMargin = i * mGoldRadius;
            lp.topMargin = - mGoldRadius;
            if (mRotate == 270.0f || mRotate == 90.0f) {
                lp.topMargin = -(int) (mScreenWidth + mGoldRadius);
            }
            addView(imageView, lp);
            animationDrawable.start();
        }
        // Animators are built after the coins are added, because createAnimation walks the current
        // children; it also cancels any previous set.
        createAnimation();
        // Cleared before starting so that the next cancel is reported again.
        mCancelled = false;
        mAnimationDown.start();
    }

    public void close(){
        if (mAnimationDown != null) {
            mAnimationDown.cancel();
        }
    }

    public void setOnStatListener(OnStateListener onStateListener){
        mOnStateListener = onStateListener;
    }

    public boolean isRunning(){
        return mAnimationDown != null && mAnimationDown.isRunning();
    }

    private void createAnimation(){
        if (mAnimationDown != null){
            mAnimationDown.cancel();
        }
        int count = getChildCount();
        ObjectAnimator[] objectAnimators = new ObjectAnimator[count];
        for (int i = 0; i < count; i++){
            View view = getChildAt(i);
            if (view instanceof ImageView) {
                // A delay from 0 to 999 ms staggers the coins so they do not fall as one line.
                int delay = new Random().nextInt(1000);
                // The fall runs from y = 0 to the frame height minus the coin height, so each coin
                // stops at the bottom edge.
                objectAnimators[i] = ObjectAnimator.ofFloat(view, "y", 0 , getHeight() - view.getHeight());
                if (mRotate == 270.0f) {//竖屏
                    objectAnimators[i] = ObjectAnimator.ofFloat(view, "y", 0 , getWidth() - view.getWidth());
                }
                objectAnimators[i].setDuration(1500);
                objectAnimators[i].setStartDelay(delay);
                objectAnimators[i].setInterpolator(new AccelerateDecelerateInterpolator());
                // Each animation frame invalidates this view through onAnimationUpdate.
                objectAnimators[i].addUpdateListener(this);
                objectAnimators[i].addListener(this);
            }
        }

        mAnimationDown = new AnimatorSet();
        mAnimationDown.playTogether(objectAnimators);
    }

    private AnimationDrawable getAnimationDrawable(){
        AnimationDrawable animationDrawable = new AnimationDrawable();
        try {
            // The raw resource is read as a vertical strip: frame j is the 30x30 region whose top
            // is j * 30, so seven frames cover y 0 to 210 and loop every 7 * 80 = 560 ms.
            InputStream inputStream = getResources().openRawResource(R.raw.coin);
            try {
                BitmapRegionDecoder bmpDecoder = BitmapRegionDecoder.newInstance(inputStream, true);
                for (int j = 0; j < 7; j++) {
                    int left = 0;
                    int top = j * 30;
                    Bitmap mBitmap = bmpDecoder.decodeRegion(new Rect(left, top, left + 30, top + 30), null);
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), mBitmap);
                    animationDrawable.addFrame(bitmapDrawable, 80);
                }
                bmpDecoder.recycle();
            } finally {
                inputStream.close();
            }
            animationDrawable.setOneShot(false);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return animationDrawable;
    }

    public interface OnStateListener{
        void OnStart();
        void OnEnd();
        void OnCancel();
    }
}
