/*
 * Builds a roulette game screen that stacks a prize disk, a pointer, a light ring, user info, a
 * version label, a result toast and a gold animation, and configures it from a JSON string.
 * setData parses that string, places the disk and pointer around a center point, passes image URLs
 * to the image manager and starts its load, and fills one angle range, title and description per
 * prize. Once the manager reports the load finished, onLoadFinish installs the bitmaps and sends
 * onGameReady; gamePlay then spins the disk so that a random angle inside the chosen prize's range
 * lands under the pointer. When the spin ends, AnimationEnd shows the result and the gold
 * animation two seconds later and reports to the StateChangeLinstener, which ends the game or
 * offers another round until mGameLoop spins are used. The state goes back to free only when the
 * gold view reports its end, so gamePlay starts no new spin before then.
 */
package com.dorsazo.roulette;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsazo.bean.Info;
import com.dorsazo.roulette.utils.JsonParse;

import java.util.ArrayList;
import java.util.Random;

/**
 * Registers itself with the image manager in the constructor, so the manager's onLoadFinish and
 * onLoadFailed calls arrive here.
 */
public class TouchGameView extends FrameLayout implements TouchImageManager.LoadLinstener{

    static String TAG = "GameView";

    /**
     * mCurrentState moves from FREE to RUNNING only in gamePlay and back to FREE only in the gold
     * view's OnEnd.
     */
    public static final int STATS_FREE = 0;
    public static final int STATS_RUNNING = 1;

    /**
     * Layout size in pixels; setData checks these for 720, 1080 or 1364 to pick which keyed JSON
     * values and image sizes to use.
     */
    private int mScrenWidth = 1920;
    private int mScrenHeight = 1080;
    private int mCurrentState = STATS_FREE;
    /**
     * Degree offset added to every prize's minimum and maximum angle and subtracted from the disk
     * rotation when a spin is computed.
     */
    private int mOrientation;
    private Context mContext;

    private LunpanView mDiskView;

    private ImageView mPointeView;

    private LightView mLightView;//灯光

    private TouchImageManager mTouchImageManager;

    private UserInfoView mUserView;
    private TouchToastView mTouchToastView;

    /**
     * Key i holds the angle range of the i-th prize from the JSON list, the same index used in
     * mAwardTitle and mAwardDescription.
     */
    private SparseArray<Plan> mPrize = new SparseArray<Plan>();

    /**
     * Rounds allowed (JSON "loop") and spins finished; their difference is the remaining count
     * passed to listeners and shown in the toast.
     */
    private int mGameLoop = 1;
    private int mGameRunCount = 0;

    /**
     * Toast display time in milliseconds; setData converts it from the seconds given in the JSON.
     */
    private int mReminderTime;

    private int mCurrentPrizeId;

    /**
     * True from gamePlay until gameConnect offers another round.
     */
    private boolean mStartGame = false;

    private ArrayList<String> mAwardTitle = new ArrayList<>();
    private ArrayList<String> mAwardDescription = new ArrayList<>();

    private GoldView mGoldView;

    private StateChangeLinstener mStateChangeLinstener;

    private ObjectAnimator mRotationAnimator;

    /**
     * Stays 0 unless the JSON gives a light size; passed to LightView.setLight.
     */
    private int lightRadius = 0;

    /**
     * Still 0 when the constructor passes it to TouchToastView; setData may apply a JSON value
     * later.
     */
    private int fontSize = 0;

    private int fontColor = 0;

    /**
     * Default theme 2; whichTheme can change it, and it is used only when the JSON has no disk
     * image.
     */
    private int theme_id = 2;

    /**
     * True when the disk is drawn from a theme rather than a downloaded image; onLoadFinish then
     * skips the disk bitmap, and asyncLoad and releaseAll receive the flag.
     */
    private boolean isLoadDisk = false;

    /**
     * onGameReady comes from onLoadFinish, onGameLoadFailed from onLoadFailed, onGameRun at spin
     * start, onGameWin when the gold animation starts, onGameEnd with the prize title and rounds
     * left, onGameOver when the last result toast is dismissed, and onGameConnect when the
     * next-round toast is dismissed.
     */
    public interface StateChangeLinstener{
        void onGameConnect();
        void onGameRun();
        void onGameOver();
        void onGameEnd(String name, int num);
        void onGameReady();
        void onGameWin();

        void onGameLoadFailed();
    }


    /**
     * Makes onLoadFinish apply bitmaps and send onGameReady at most once.
     */
    private boolean mReady = false;
    private TextView textView;

    public TouchGameView(Context context) {
        this(context, 1920, 1080, 0);
    }

    public TouchGameView(Context context, int w, int h, int orientation) {
        this(context, null, w, h, orientation);
    }

    /**
     * Children are added in drawing order, since FrameLayout draws later children on top: disk at
     * the bottom, then pointer, lights, user info, version text, toast, and the gold animation
     * above all. The disk stays hidden until onLoadFinish.
     */
    public TouchGameView(Context context, AttributeSet attrs, int w, int h, int orientation) {
        super(context, attrs);

        mContext = context;

        mScrenWidth = w;
        mScrenHeight = h;

        mOrientation = orientation;

        mTouchImageManager = TouchImageManager.getInstance(context);
        mTouchImageManager.setLoadLinstener(this);

        Log.i(TAG, "###GameView### ----mScrenWidth:"+mScrenWidth+"---mScrenHeight:"+mScrenHeight);

        mDiskView = new LunpanView(mContext, mScrenWidth, mScrenHeight, mOrientation);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        mDiskView.setVisibility(View.GONE);
        addView(mDiskView, lp);

        mPointeView = new ImageView(mContext);
        FrameLayout.LayoutParams lppv = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(mPointeView, lppv);

        mLightView = new LightView(mContext, mScrenWidth, mScrenHeight);
        FrameLayout.LayoutParams plp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(mLightView, plp);

        mUserView = new UserInfoView(mContext, mScrenWidth, mScrenHeight);
        FrameLayout.LayoutParams ulp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(mUserView, ulp);

        textView = new TextView(mContext);
        textView.setText(getAppVersionName(mContext));
        FrameLayout.LayoutParams textLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(textView, textLp);

        // setData runs later, so the toast starts with size and color 0 and gets JSON values
        // through setTextSize and setTextColor.
        mTouchToastView = new TouchToastView(mContext, null, mScrenWidth, mScrenHeight, fontSize, fontColor);
        mTouchToastView.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams ct = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(mTouchToastView, ct);

        mGoldView = new GoldView(mContext, mScrenHeight, mScrenWidth);
        // This listener sends onGameWin and returns the state to STATS_FREE.
        mGoldView.setOnStatListener(mGoldViewStateListener);
        FrameLayout.LayoutParams golp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(mGoldView, golp);

    }

    /**
     * Installs every loaded bitmap on its view, shows the disk and reports onGameReady.
     */
    @Override
    public void onLoadFinish() {
        if(mReady){
            return;
        }

        Log.i(TAG, "### Enter onLoadFinish ###");


        Log.i(TAG, "### onLoadFinish step 1. ###");
        // setBackground exists only from API 16; older versions take the same bitmap through
        // setBackgroundDrawable.
        if(Build.VERSION.SDK_INT < 16){
            setBackgroundDrawable(new BitmapDrawable(getResources(), mTouchImageManager.getBackgroundBitamp()));
        }else {
            setBackground(new BitmapDrawable(getResources(), mTouchImageManager.getBackgroundBitamp()));
        }

        mDiskView.setVisibility(View.VISIBLE);
        // A themed disk was already set up by setLunPan in setData, so there is no downloaded disk
        // bitmap to apply.
        if(!isLoadDisk){
            mDiskView.setImageBitmap(mTouchImageManager.getDiskBitmap());
        }

        mPointeView.setImageBitmap(mTouchImageManager.getPointBitmap());

        mTouchToastView.setImage(mTouchImageManager.getToastBackgroundBitmap(), mTouchImageManager.getToastBarBitmap());

        mLightView.setLightHotImage(mTouchImageManager.getLightHotBitmap());
        mLightView.setLightNoneImage(mTouchImageManager.getLightNoneBitmap());
        // Light mode 1 while idle; AnimationEnd switches to mode 2 when a spin starts and mode 3
        // when it stops.
        mLightView.setMode(1, 100);


        Log.i(TAG, "### onLoadFinish step 2. ###");

        if(mStateChangeLinstener != null){
            Log.i(TAG, "### onLoadFinish step 3. ###");
            mStateChangeLinstener.onGameReady();
        }

        mReady = true;
    }


    /**
     * mReady stays false here, so a later onLoadFinish still runs in full.
     */
    @Override
    public void onLoadFailed() {
        if(mStateChangeLinstener != null){
            mStateChangeLinstener.onGameLoadFailed();
        }
    }

    /**
     * Scales a design-space value by the device's shorter side from GameApplication, divided by
     * 720 or 1080 when the layout has that side. Example: layout 1920x1080, device short side 720,
     * value 540 gives 540*720/1080 = 360. Other layouts, such as 1364, get the value back
     * unchanged.
     */
    private float resolutionConversion(float temp) {
        int minScreen = 0;
        if(GameApplication.screenWidth > GameApplication.screenHeight) {
            minScreen = GameApplication.screenHeight;
        }else{
            minScreen = GameApplication.screenWidth;
        }
        if(mScrenWidth == 720 || mScrenHeight == 720) {
            temp = temp * (float)minScreen / 720f;
            return temp;
        } else if(mScrenWidth == 1080 || mScrenHeight == 1080) {
            temp = temp * (float)minScreen / 1080f;
            return temp;
        }
        return temp;
    }

    /**
     * Returns without changes for a null or empty string or when parsing yields null.
     */
    public void setData(String datas){
        int w = (mScrenWidth>mScrenHeight) ? mScrenHeight : mScrenWidth;
        // Suffix for JSON keys: "1364" if either side is 1364, else "720" if either side is 720,
        // else "1080"; a 1920x1080 layout reads keys such as "circle_x_1080".
        String resolution = (mScrenWidth == 720 || mScrenHeight == 720) ? "720" : "1080";
        if(mScrenWidth == 1364 || mScrenHeight == 1364) {
            resolution = "1364";
        }
        Log.d("lk", "data:" + datas);
        if (!TextUtils.isEmpty(datas) ) {
            // Used when the JSON has no circle position; this default is not passed through
            // resolutionConversion.
            PointF center = new PointF(540,960);

            Info info = JsonParse.parseStartDataByJsonForTouch(datas);

            if (info == null) {
                return;
            }


            if(info.getCircle_p() != null) {
                center.x = resolutionConversion(info.getCircle_p().get("circle_x_" + resolution));
                center.y = resolutionConversion(info.getCircle_p().get("circle_y_" + resolution));
            }

            if(info.getBg_img() != null){
                mTouchImageManager.setBackgroundUrl(info.getBg_img().get("bg_image_" + resolution), mScrenWidth, mScrenHeight, mOrientation);
                Log.d("lk", "****************bg_image_:" + info.getBg_img().get("bg_image_" + resolution));
            }

            if(info.getG_img() != null) {
                // The disk is a square whose side is the resolution number, centered on the center
                // point; with "1080" and center (540,960) it lands at X 0, Y 420.
                int lunpan_width = Integer.parseInt(resolution);
                int lunpan_height = Integer.parseInt(resolution);
                mDiskView.setX(center.x-lunpan_width/2.0f);
                mDiskView.setY(center.y-lunpan_height/2.0f);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(lunpan_width, lunpan_height);
                mDiskView.setLayoutParams(lp);
            }

            // With a disk URL the manager fetches the image at that size; otherwise the theme is
            // taken from the pointer path and the disk is drawn through setLunPan.
            if(info.getmDisk() != null) {
                int lunpan_width = Integer.parseInt(resolution);
                int lunpan_height = Integer.parseInt(resolution);
                Log.d("lk", "Disk"+info.getmDisk().get("mdisk_" + resolution));
                mTouchImageManager.setDiskUrl(info.getmDisk().get("mdisk_" + resolution), lunpan_width, lunpan_height);
            } else {
                isLoadDisk = true;
                // A missing pointer map gives null, which whichTheme ignores, leaving theme_id as
                // it was.
                String point = info.getPointer() != null ? info.getPointer().get("pointer_" + resolution) : null;
                whichTheme(point);
                mDiskView.setLunPan(theme_id);
            }

            if(info.getPointer() != null){

                // the pointer is sized to the shorter screen side
                mPointeView.setX(center.x-w/2.0f);
                mPointeView.setY(center.y-w/2.0f);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, w);
                mPointeView.setLayoutParams(lp);

                mTouchImageManager.setPointeUrl(info.getPointer().get("pointer_" + resolution), w, w);

            }
            if(info.getMask_bg() != null){
                mTouchImageManager.setToastBackgroundUrl(info.getMask_bg().get("mask_bg_" + resolution), mScrenWidth, mScrenHeight, mOrientation);
            }

            if(info.getPrompt() != null){
                mTouchImageManager.setToastBarUrl(info.getPrompt().get("prompt_" + resolution), mScrenWidth, mScrenHeight);
                String s = info.getPrompt().get("prompt_unwin");
                Log.d("GameView", "prompt_unwin:" + s);
                // TextUtils.equals with null is true only for a null string, so the no-win bar URL
                // is set only when "prompt_unwin" is present.
                if(!TextUtils.equals(s, null)) {
                    Log.d("GameView", "prompt_unwin: step 2");
                    mTouchImageManager.setUnWinToastBarUrl(s, mScrenWidth, mScrenHeight);
                }
            }

            if (info.getLightRadius() != null) {
                if (null != info.getLightRadius().get("light_size_" + resolution)) {
                    // Converted like the center, so the light ring scales together with the disk
                    // position.
                    lightRadius = (int)resolutionConversion(info.getLightRadius().get("light_size_" + resolution));
                }
            }

            if(info.getLight() != null){
                // setLight must run first, because getLightWidth and getLightHeight give the size
                // the light images are loaded at.
                int lightNum = Integer.parseInt(info.getLight().get("light_num"));
                mLightView.setLight(center, lightNum, lightRadius);
                mTouchImageManager.setLightUrl(info.getLight().get("light"), info.getLight().get("dark_light"), mLightView.getLightWidth(), mLightView.getLightHeight());
            }

            if (info.getTime_p() != null) {
                // Defaults used for each missing key; unlike the center, these values are not
                // converted.
                float time_x = 880;
                float time_y = 80;
                if (null != info.getTime_p().get("time_x_" + resolution)) {
                    time_x = info.getTime_p().get("time_x_" + resolution);
                }
                if (null != info.getTime_p().get("time_y_" + resolution)) {
                    time_y = info.getTime_p().get("time_y_" + resolution);
                }
                mUserView.setTimeOutPoint(time_x, time_y);
            }

            if(info.getFontColorAndSize() != null) {
                if(null != info.getFontColorAndSize().get("font_size_" + resolution)) {
                    fontSize = info.getFontColorAndSize().get("font_size_" + resolution);
                    mTouchToastView.setTextSize(fontSize);
                }
                if(null != info.getFontColorAndSize().get("font_color_" + resolution)) {
                    fontColor = info.getFontColorAndSize().get("font_color_" + resolution);
                    mTouchToastView.setTextColor(fontColor);
                }
                // Read only inside the font block, so the QR URL is applied only when the JSON has
                // a font map.
                String Qr_url = info.getPrize_accepting_url();
                if (null != Qr_url) {
                    mTouchToastView.setWin_Qr_ImageView(Qr_url);
                }
            }

            // Runs after every URL above is given to the manager; isLoadDisk tells it whether a
            // disk image is among them.
            mTouchImageManager.asyncLoad(isLoadDisk);

            String str = info.getLoop();
            // Without "loop" the previous mGameLoop stays, which is 1 at construction.
            if(str != null){

                mGameLoop = Integer.parseInt(str);
            }

            // Each new data set starts counting rounds from zero.
            mGameRunCount = 0;

            // JSON seconds to milliseconds: "5" becomes 5000.
            mReminderTime = Integer.parseInt(info.getmReminderTime());
            mReminderTime = mReminderTime * 1000;

            int i = 0;
            mAwardTitle.clear();
            mAwardDescription.clear();
            // All three tables are cleared and refilled in list order, so index i names the same
            // prize in each. Ranges are shifted by mOrientation: with orientation 90, a 0 to 60
            // prize is stored as 90 to 150.
            mPrize.clear();

            ArrayList<Info.PrizeInfo> prizelist = info.getPrizelist();
            if (prizelist != null && !prizelist.isEmpty()){
                for (Info.PrizeInfo info2 : prizelist) {
                    mAwardTitle.add(info2.getRewardName());

                    mAwardDescription.add(info2.getRewardDescription());

                    mPrize.append(i, new Plan(mOrientation + info2.getMinDegree(), mOrientation + info2.getMaxDegree()));

                    Log.d(TAG,"[mAwardTitle]:"+mAwardTitle.toString()+"[mAwardDescription]:"+mAwardDescription);
                    i++;
                }
            }

            // The disk texts are set only for six or more prizes; with fewer, neither setter is
            // called.
            if (mAwardTitle != null && mAwardTitle.size() >= 6) {
                mDiskView.setTitleDescription(mAwardTitle);
            }
            if (mAwardDescription != null && mAwardDescription.size() >= 6) {
                mDiskView.setTitleText(mAwardDescription);
            }
        }
    }

    /**
     * Picks theme_id from the folder (second-last path segment), then from the file name; the file
     * checks run last and override, so ".../lunpan_red/bg_h_yellow_new.png" gives 1, then 6.
     * Unmatched names leave theme_id as it was.
     */
    public void whichTheme(String path) {
        if (path != null) {
            String[] pathArr = path.split("/");
            System.out.println(pathArr.length);
            if (pathArr[pathArr.length - 2].equals("lunpan_red")) {
                theme_id = 1;
            }
            if (pathArr[pathArr.length - 2].equals("lunpan_blue")) {
                theme_id = 2;
            }
            if (pathArr[pathArr.length - 2].equals("lunpan_yellow")) {
                theme_id = 3;
            }
            int index = path.lastIndexOf("/");
            String str1 = path.substring(index + 1, path.length());
            Log.d("MainActivity", "****************" + path);
            if (TextUtils.equals(str1, "bg_h_red_new.png")) {
                theme_id = 4;
            }
            if (TextUtils.equals(str1, "bg_h_yellow_new.png")) {
                theme_id = 6;
            }
        }
    }

    /**
     * Ignores negative ids. mStartGame and mCurrentPrizeId are updated even while a spin runs, but
     * a spin starts only in STATS_FREE.
     */
    public void gamePlay(int prizeId) {
        Log.d("lk", "[TouchGameView] [gamePlay] prizeId:" + prizeId);
        if(prizeId < 0)return;
        
        mStartGame = true;

        mCurrentPrizeId = prizeId;

        if(mCurrentState == STATS_FREE){
            mCurrentState = STATS_RUNNING;

            // a is a random angle inside the prize sector, b is the disk's current angle relative
            // to mOrientation, and c is 5 to 10 whole turns. The target is the current rotation
            // plus 360 - a - b + c + 120; for example, from rotation 0, a = 45, b = 0 and c = 1800
            // give 2235. The animator runs from the current rotation to that value.
            float a = getDegrees(mCurrentPrizeId);
            // Java's % keeps the sign of the dividend, so a rotation of -30 with orientation 0
            // gives b = -30.
            float b = (mDiskView.getRotation()-mOrientation)%360f;

            float c = 360f * (new Random().nextInt(6)+5);

            // Subtracting b cancels whatever angle the disk holds, so the final rotation modulo
            // 360 is always mOrientation - a + 120, whatever the start angle or turn count.
            float d = mDiskView.getRotation()+360f-a-b;
            d = d + c + 120;

            // Spins for 6000 ms with acceleration and deceleration.
            applyRotation(mDiskView, d, 6000);
        }
    }

    /**
     * ObjectAnimator.cancel also calls onAnimationEnd, so a cancelled spin still goes through
     * AnimationEnd's result handling; mCurrentState is left unchanged here.
     */
    public void gamePause() {

        if(mRotationAnimator != null){
            mRotationAnimator.cancel();
        }

        if(mGoldView != null){
            mGoldView.close();
        }
    }

    /**
     * Stops the spin and gold animation, releases lights and loaded images, and drops child
     * references; callbacks that null-check these fields then skip their work.
     */
    public void release() {
        Log.v(TAG, "####### release ######");
        if(mRotationAnimator != null){
            mRotationAnimator.cancel();
            mRotationAnimator = null;
        }
        if(mDiskView != null){
            mDiskView = null;
        }
        if(mGoldView != null){
            mGoldView.close();
            mGoldView = null;
        }
        if(mLightView != null){
            mLightView.release();
            mLightView = null;
        }
        if(mPointeView != null){
            mPointeView = null;
        }
        if(mTouchToastView != null){
            mTouchToastView = null;
        }
        if(mUserView != null){
            mUserView = null;
        }
        if(mTouchImageManager != null){
            // isLoadDisk tells the manager whether a downloaded disk image was part of the load.
            mTouchImageManager.releaseAll(isLoadDisk);
        }
    }

    /**
     * A new instance is attached to each spin's animator.
     */
    class AnimationEnd implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {
            if(mStateChangeLinstener != null){
                mStateChangeLinstener.onGameRun();
            }

            mLightView.setMode(2, 300);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // With mGameLoop 3, the first finished spin leaves count = 2.
            mGameRunCount++;

            final int count = mGameLoop - mGameRunCount;

            mLightView.setMode(3, 100);

            // new Handler() binds to the current thread's Looper, the one delivering animator
            // callbacks; the result appears 2000 ms after the disk stops.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mTouchToastView != null){
                        mTouchToastView.setVisibility(View.VISIBLE);
                        // Replaced every spin: dismissing the result toast ends the game when no
                        // rounds remain, otherwise gameConnect shows the next-round toast.
                        mTouchToastView.setOnDlgDismissListener(new TouchToastView.OnTostViewDismissListener() {
                            @Override
                            public void onDismiss(TouchToastView dialog) {
                                if(count <= 0){
                                    if(mStateChangeLinstener != null){
                                        mStateChangeLinstener.onGameOver();
                                    }
                                }else {
                                    gameConnect();
                                }
                            }
                        });
                        // With no prize list, show is never called and onGameEnd is not reported.
                        if (!mAwardTitle.isEmpty()) {
                            // If the title or description at mCurrentPrizeId equals a fixed no-win
                            // text, the no-win bar image is shown with no text; otherwise a fixed
                            // prefix, a tab, the title, a newline and the description.
                            if (!mAwardTitle.get(mCurrentPrizeId).equals("谢谢惠顾")&&!mAwardDescription.get(mCurrentPrizeId).equals("谢谢惠顾")) {
                                mTouchToastView.show(mReminderTime, "获得\t" + mAwardTitle.get(mCurrentPrizeId) +"\n" + mAwardDescription.get(mCurrentPrizeId));
                            } else {
                                mTouchToastView.setWinImage(mTouchImageManager.getUnWinToastBarBitmap());
                                mTouchToastView.show(mReminderTime, null);
                            }
                        }
                    }

                    // Starts for every result, win or not; its OnStart sends onGameWin and its
                    // OnEnd frees the state for the next spin.
                    if(mGoldView != null){
                        mGoldView.startAnimation();
                    }

                    if( !mAwardTitle.isEmpty()){
                        if(mStateChangeLinstener !=null){
                            mStateChangeLinstener.onGameEnd(mAwardTitle.get(mCurrentPrizeId), count);
                        }
                    }
                }
            },2000);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }
    public boolean isStartGame(){

        return mStartGame;
    }

    /**
     * Forwards the countdown to the user view; it does nothing after release.
     */
    public void setTimeOut(int time){
        if(mUserView != null){
            mUserView.setTimeOut(time);
        }
    }

    public void setStateChangeLinstener(StateChangeLinstener linstener) {
        mStateChangeLinstener = linstener;
    }

    /**
     * Called when a result toast is dismissed with rounds left. It clears mStartGame and replaces
     * the dismiss listener, so closing this toast sends onGameConnect; with a loop of 3 after one
     * spin, the message shows 2.
     */
    private void gameConnect() {

        final int count = mGameLoop - mGameRunCount;

        mStartGame = false;
        mTouchToastView.setOnDlgDismissListener(new TouchToastView.OnTostViewDismissListener() {
            @Override
            public void onDismiss(TouchToastView dialog) {
                if(mStateChangeLinstener != null){
                    mStateChangeLinstener.onGameConnect();
                }
            }

        });
        // The result toast was hidden before its dismissal came here, and show() leaves
        // visibility to the caller.
        mTouchToastView.setVisibility(View.VISIBLE);
        mTouchToastView.show(mReminderTime, "温馨提示\n\n您还有" + count + "次机会");
    }


    /**
     * OnEnd is the only place that returns the game to STATS_FREE; OnCancel does nothing.
     */
    private GoldView.OnStateListener mGoldViewStateListener = new GoldView.OnStateListener() {
        @Override
        public void OnStart() {
            if(mStateChangeLinstener != null){
                mStateChangeLinstener.onGameWin();
            }
        }

        @Override
        public void OnEnd() {
            mCurrentState = STATS_FREE;
        }

        @Override
        public void OnCancel() {
        }
    };

    /**
     * Returns a random angle inside the prize's range, kept 2 degrees from each edge: a 90 to 150
     * range gives 92 to 148. An unknown prize id gives 360.
     */
    private float getDegrees(int prize) {
        float min = 0;
        float max = 0;
        float result = 360;

        Plan plan = mPrize.get(prize);

        if(plan != null){
            min = plan.degreesMin;
            max = plan.degreesMax;

            min = min+2;
            max = max-2;
            result = (float) (min + new Random().nextFloat()*(max-min));
        }

        return result;
    }

    /**
     * Animates the "Rotation" property from the view's current rotation to the value passed as
     * start. Each call builds a new animator and listener and replaces mRotationAnimator, so
     * gamePause and release cancel only the latest.
     */
    private void applyRotation(View v, float start, long duration) {

        mRotationAnimator = ObjectAnimator.ofFloat(v, "Rotation", v.getRotation(), start);

        mRotationAnimator.setDuration(duration);
        mRotationAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        mRotationAnimator.addListener(new AnimationEnd());
        mRotationAnimator.start();
    }

    /**
     * Returns a fixed label, the version name and the code in parentheses; an empty or null name
     * gives "". If the lookup throws, it logs and returns the label with an empty name and code 0.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        int versionCode = 0;

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            versionCode = pi.versionCode;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return "版本号：" + versionName+"("+versionCode+")";
    }

    /**
     * Maps grades 0 to 5 to six fixed labels, in order; any other value gives null.
     */
    private String getAwardsPlace(int awardsGrade) {
        String awardsPlace = null;
        switch (awardsGrade) {
            case 0:
                awardsPlace = "一等奖";
                break;
            case 1:
                awardsPlace = "二等奖";
                break;
            case 2:
                awardsPlace = "三等奖";
                break;
            case 3:
                awardsPlace = "四等奖";
                break;
            case 4:
                awardsPlace = "五等奖";
                break;
            case 5:
                awardsPlace = "六等奖";
                break;
            default:
                break;
        }
        return awardsPlace;
    }

    /**
     * One prize's angle range in degrees, already offset by mOrientation; getDegrees reads it.
     */
    class Plan{
        Plan(float min, float max){
            degreesMin = min;
            degreesMax = max;
        }

        float degreesMin;
        float degreesMax;
    }

}
