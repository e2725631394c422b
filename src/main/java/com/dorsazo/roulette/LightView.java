/*
 * Lays out a ring of lamp ImageViews around a given centre and animates them in one of three
 * modes. setLight must run before setMode, and the lamp bitmaps should be set before modes 1 and
 * 2. Lamps sit at equal angles from getLocal, with radius and size scaled from the GameApplication
 * screen size and this view's dimensions. Modes 1 and 2 advance one step per RunHandler message,
 * each step re-posting itself after mSpeed ms, while mode 3 starts a frame animation on every
 * lamp. setMode and release remove pending step messages, so a new setMode stops a running mode 1
 * or 2.
 */
package com.dorsazo.roulette;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorsazo.hotwindgame.R;

import java.lang.ref.WeakReference;

public class LightView extends FrameLayout {
    static final String TAG = "LateLightView";
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;

    /**
     * Lamp count used when setLight receives zero or a negative count.
     */
    private static final int LIGHT_COUNT = 24;
    private ImageView[] mLight = null;
    /**
     * Base lamp sizes in pixels: the 1080 and 720 values are scaled by the shorter GameApplication
     * side, while LIGHT_1364P replaces the size outright when either view dimension is 1364.
     */
    private static final int LIGHT_1080P = 80;
    private static final int LIGHT_720P = 50;
    private static final int LIGHT_1364P = 56;

    private Context mContext;
    private float mScreenWidth;
    private float mScreenHeight;

    private RunHandler mHandler = new RunHandler(this);

    private Bitmap mLightHot = null;
    private Bitmap mLightNone = null;

    private String model = Build.MODEL;

    private PointF mCircle;
    private float mRotate = 0;
    private int mCurrentIndex = 0;
    private int mSpeed = 100;
    /**
     * Mode 1 direction: false while lamps light by rising index, true while they go dark by
     * falling index.
     */
    private boolean mClockwise = false;

    public LightView(Context context) {
        this(context, 1280, 720);
    }

    public LightView(Context context, float screenWidth, float screenHeight) {
        super(context);
        mContext = context;
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;

    }

    @Override
    public void setRotation(float rotate){
        mRotate = rotate;
    }

    public int getLightWidth(){
        return getLayoutParamsSize();
    }

    public int getLightHeight(){
        return getLayoutParamsSize();
    }

    /**
     * With 24 lamps the step is 360 / 24 = 15 degrees; lamp i sits at i * 15 degrees, where 0
     * points right and angles grow toward positive y, which is clockwise on screen.
     */
    public void setLight(PointF circle, int lightCount, int radius){
        mCircle = circle;
        // Calling again replaces the whole ring; removeAllViews drops every child of this frame,
        // not only the lamps.
        if (mLight != null) {
            removeAllViews();
            mLight = null;
        }

        lightCount = lightCount > 0 ? lightCount : LIGHT_COUNT;
        mLight = new ImageView[lightCount];
        float unitAngle = (float)360 / mLight.length;
        for(int i = 0; i < mLight.length; i++){
            float angle = i * unitAngle;
            Point point = getLocal(angle, getRadius(radius));
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = point.x;
            lp.topMargin = point.y;
            lp.width = lp.height = getLayoutParamsSize();
            if (mScreenWidth == 1364 || mScreenHeight == 1364){
                lp.width = LIGHT_1364P;
                lp.height = LIGHT_1364P;
            }
            mLight[i] = new ImageView(mContext);
            addView(mLight[i], lp);
        }
    }

    /**
     * Scales the design radius by the shorter GameApplication side against a reference height. For
     * example, with the default 1920x1080 and a 1080-high view, 490 gives 1080 * 490 / 1080 = 490.
     * Other view sizes keep the radius unchanged, except that when the device model ends with the
     * given suffix the reference becomes 2160.
     */
    private int getRadius(int radius){
        int size = GameApplication.screenWidth > GameApplication.screenHeight ? GameApplication.screenHeight : GameApplication.screenWidth;
        if (mScreenWidth == 1080 || mScreenHeight == 1080){
            radius = size * radius / 1080;
        }
        else if (mScreenWidth == 720 || mScreenHeight == 720){
            radius = size * radius / 720;
        }
        else{
            if (model.endsWith("Hi3751V811")) {
                radius = size * radius / 2160;
            }
        }
        return radius;
    }

    /**
     * With the defaults, a 720-high view gives 1080 * 50 / 720 = 75 px and a 1080 view gives 80.
     * Other sizes give 80 unscaled, or 1080 * 80 / 2160 = 40 on the matching model.
     */
    private int getLayoutParamsSize(){
        int size = GameApplication.screenWidth > GameApplication.screenHeight ? GameApplication.screenHeight : GameApplication.screenWidth;
        int lightSize = 0;
        if (mScreenWidth == 720 || mScreenHeight == 720){
            lightSize = LIGHT_720P;
            lightSize = size * lightSize / 720;
        }
        else if (mScreenWidth == 1080 || mScreenHeight == 1080){
            lightSize = LIGHT_1080P;
            lightSize = size * lightSize / 1080;
        }
        else{
            lightSize = LIGHT_1080P;
            if (model.endsWith("Hi3751V811")) {
                lightSize = size * lightSize / 2160;
            }
        }
        return lightSize;
    }

    public void setLightNoneImage(Bitmap bitmap){
        mLightNone = bitmap;
    }
    public void setLightHotImage(Bitmap bitmap){
        mLightHot = bitmap;
    }

    /**
     * speed is the delay in milliseconds between steps of modes 1 and 2; an unknown mode leaves
     * the lamps reset and idle.
     */
    public void setMode(int mode, int speed){
        reset();
        mSpeed = speed;
        switch (mode){
        case MODE_1:
            playMode1();
            break;
        case MODE_2:
            playMode2();
            break;
        case MODE_3:
            playMode3();
            break;
        }
    }

    /**
     * Removes all three message codes, which stops the stepping of modes 1 and 2.
     */
    public void release(){
        mHandler.removeMessages(1);
        mHandler.removeMessages(2);
        mHandler.removeMessages(3);
    }

    /**
     * The tags seed mode 2: even lamps carry true, so they light on its first step and the odd
     * lamps on the next. Without lamps or an off bitmap, only the counters and messages are reset.
     */
    private void reset(){
        mCurrentIndex = 0;
        mClockwise = false;

        mHandler.removeMessages(1);
        mHandler.removeMessages(2);
        mHandler.removeMessages(3);
        if (mLight == null || mLightNone == null)
            return;

        int count = mLight.length;
        for (int i = 0; i < count; i++){
            mLight[i].setImageBitmap(mLightNone);
            mLight[i].setTag(Boolean.valueOf(i%2 == 0 ? true : false));
        }
    }

    /**
     * Returns a lamp's top-left margin: the point at this angle on the circle around mCircle,
     * shifted up and left by half the lamp size so the lamp is centred on that point. A
     * non-positive radius falls back to 490. For example, centre (540, 960), radius 490, angle 0
     * and size 80 give (540 + 490 - 40, 960 - 40) = (990, 920).
     */
    private Point getLocal(float anger, float radius){
        if (radius <= 0)
            radius = 490;
        PointF point = new PointF(540, 960);
        if (mRotate == 270){
            point.x = mCircle.x;
            point.y = mCircle.y;
        }
        else {
            point.x = mCircle.x;
            point.y = mCircle.y;
        }
        float size = getLayoutParamsSize() / 2.0f;
        Point local = new Point();
        local.x = (int)(point.x + radius * Math.cos(anger * (Math.PI / 180)) - size);
        local.y = (int)(point.y + radius * Math.sin(anger * (Math.PI / 180)) - size);
        return local;
    }

    /**
     * One step of mode 1: light the next lamp upward; after the last one, switch direction and
     * turn lamps off downward, then repeat. With 24 lamps and speed 100, a full on-off cycle takes
     * 48 steps, or 4.8 s; with no hot or off bitmap the step only re-posts.
     */
    private void playMode1(){
        if (mLight == null)
            return;

        if (!mClockwise){//顺时针逐个转亮
            if (mLight[mCurrentIndex] != null && mLightHot != null) {
                mLight[mCurrentIndex].setImageBitmap(mLightHot);
                mCurrentIndex++;
                if (mCurrentIndex >= mLight.length){
                    mCurrentIndex = mLight.length - 1;
                    mClockwise = true;//设为顺时针模式下一次从最后一个开始
                }
            }
        }
        else{//逆时针逐个转灭
            if (mLight[mCurrentIndex] != null && mLightNone != null) {
                mLight[mCurrentIndex].setImageBitmap(mLightNone);
                mCurrentIndex--;
                if (mCurrentIndex < 0){
                    mCurrentIndex = 0;
                    mClockwise = false;//设为逆时针模式下一次从第一个开始
                }
            }
        }

        // RunHandler calls back into playMode1, so the loop runs until reset or release removes
        // message 1.
        mHandler.sendEmptyMessageDelayed(1, mSpeed);
    }

    private void playMode2(){
        if (mLight == null)
            return;

        int count = mLight.length;
        for (int i = 0; i < count; i++){
            // A lamp with no tag falls back to its index parity, the same value reset would give
            // it.
            boolean flag = mLight[i].getTag() != null ? (Boolean)mLight[i].getTag() : i%2 == 0;
            if (flag){
                mLight[i].setImageBitmap(mLightHot);
                mLight[i].setTag(Boolean.valueOf(false));
            }
            else{
                mLight[i].setImageBitmap(mLightNone);
                mLight[i].setTag(Boolean.valueOf(true));
            }
        }
        // Each step swaps every lamp between lit and dark, so neighbours alternate every mSpeed
        // ms.
        mHandler.sendEmptyMessageDelayed(2, mSpeed);
    }

    /**
     * Mode 3 gives each lamp the game_light background, casts it to an AnimationDrawable and
     * starts it; no handler message is posted, so this animation does not depend on mSpeed or the
     * handler.
     */
    private void playMode3(){
        if (mLight == null)
            return;

        int count = mLight.length;
        for (int i = 0; i < count; i++){
            mLight[i].setBackgroundResource(R.drawable.game_light);
            AnimationDrawable animationDrawable = (AnimationDrawable)mLight[i].getBackground();
            animationDrawable.start();
        }
    }

    /**
     * Holds the view through a WeakReference, so pending messages do not keep it alive; only codes
     * 1 and 2 are handled.
     */
    static class RunHandler extends Handler {
        private WeakReference<LightView> mParent;
        RunHandler(LightView view){
            mParent = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            LightView view = mParent.get();
            if (view == null)
                return;
            if (msg.what == 1){
                view.playMode1();
            }
            else if (msg.what == 2){
                view.playMode2();
            }
        }
    }
}
