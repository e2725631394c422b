/*
 * Runs a timed prize-wheel game inside a FrameLayout: it stacks the wheel, pointer, lights, user
 * info, version label, result toast and coin effect as children, lays them out from start data,
 * and spins the wheel to land on a chosen prize. setData parses the start string, positions the
 * views, hands every image URL to the shared ImageManager and starts an asynchronous load, then
 * rebuilds the prize angle table; the manager answers through onLoadFinish or onLoadFailed.
 * gamePlay animates a spin, the animator listener shows and reports the result, and the coin
 * animation's end callback returns the state to free, which is what allows the next spin. Progress
 * is reported through one StateChangeLinstener, which must be set before loading finishes or the
 * ready event is not delivered.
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
 * Registered as the ImageManager load listener in the constructor, so image loading results arrive
 * through onLoadFinish and onLoadFailed.
 */
public class GameView extends FrameLayout implements ImageManager.LoadLinstener{

    static String TAG = "GameView";

    /**
     * These are the two values of mCurrentState; gamePlay starts a spin only from STATS_FREE and
     * switches to STATS_RUNNING, and only the coin view's end callback switches it back.
     */
    public final static int STATS_FREE = 0;
    public final static int STATS_RUNNING = 1;

    /**
     * Screen size passed to the constructor; it selects which resolution-specific keys setData
     * reads and which divisor resolutionConversion uses, so these defaults are always replaced.
     */
    private int mScrenWidth = 1920;
    private int mScrenHeight = 1080;
    private int mCurrentState = STATS_FREE;
    private LunpanView mDiskView;
    private GoldView mGoldView;
    private ImageView mPointeView;
    private UserInfoView mUserView;/*用户信息界面*/
    private LightView mLightView;
    private ToastView mToastView;

    private ImageManager mImageManager;
    /**
     * Maps a prize index (its position in the start data's prize list) to the wheel angle range
     * for that prize; cleared and rebuilt on each setData.
     */
    private SparseArray<Plan>   mPrize = new SparseArray<Plan>();
    private ObjectAnimator mRotationAnimator;
    /**
     * Index of the prize passed to gamePlay, used at animation end to pick the title and
     * description that are shown and reported.
     */
    private int mCurrentPrizeId;
    /**
     * Total number of spins the session allows, from the start data's loop value; with
     * mGameRunCount it gives the remaining count, e.g. loop 3 after one finished spin leaves 3 - 1
     * = 2.
     */
    private int mGameLoop = 1;
    private int mGameRunCount = 0;
    /**
     * How long the result and reminder toasts stay up, in milliseconds; setData multiplies the
     * configured seconds by 1000.
     */
    private int mReminderTime;
    /**
     * Set when a spin is requested and cleared when the remaining-chances reminder is shown; read
     * through isStartGame.
     */
    private boolean mStartGame = false;

    /**
     * Prize titles and descriptions kept in prize-list order, so one index addresses a title, a
     * description and a Plan in mPrize.
     */
    private ArrayList<String> mAwardTitle      =   new ArrayList<String>();
    private ArrayList<String> mAwardDescription = new ArrayList<String>();
    private Context mContext;
    /**
     * Light ring radius in pixels after resolutionConversion; forced to 1080 on the special device
     * model checked in setData.
     */
    private int lightRadius=0;

    /**
     * Toast text size and color from the start data; the constructor passes them to ToastView
     * while they are still 0, and setData applies later values directly.
     */
    private int fontSize=0;
    private int fontColor=0;


    private StateChangeLinstener mStateChangeLinstener;

    /**
     * Changed only by whichTheme and passed to mDiskView.setLunPan when the start data carries no
     * wheel image.
     */
    private int theme_id=2;//默认转盘id ;
    /**
     * True when the start data has no wheel image, so the built-in theme wheel is used;
     * onLoadFinish then skips the wheel bitmap and clears the split line, and asyncLoad and
     * releaseAll both receive this flag.
     */
    private boolean isLoadDisk=false;

    private TextView textView;
    /**
     * True when the start data has no divide-line image; onLoadFinish then leaves the split line
     * unset on the downloaded wheel bitmap.
     */
    private boolean isCustemerLine=false;


    /**
     * Orientation offset in degrees: added to every prize's angle range in setData and subtracted
     * from the wheel's rotation in gamePlay, so the two cancel when the landing angle is computed.
     */
    private int mOrientation;

    /**
     * Game progress callbacks: onGameReady after images load, onGameLoadFailed on failure,
     * onGameRun when a spin starts, onGameWin when the coin animation starts, onGameEnd with the
     * prize title and remaining spins, then onGameConnect after the reminder toast or onGameOver
     * when no spins remain.
     */
    public interface StateChangeLinstener {
        public void onGameReady();

        public void onGameRun();

        public void onGameWin();

        public void onGameEnd(String awardTitle,int count);

        public void onGameConnect();

        public void onGameOver();

        public void onGameLoadFailed();
    }


    /**
     * Angle range in degrees that a prize occupies on the wheel, already including mOrientation;
     * getDegrees picks a random landing angle inside it.
     */
    class Plan {

        float degreesMin;
        float degreesMax;

        Plan(float min, float max) {
            degreesMin = min;
            degreesMax = max;
        }

    }

    public GameView(Context context,int w,int h,int orientation) {
        this(context, null,w,h,orientation);
    }
    /**
     * Uses a 1920x1080 screen and orientation 0.
     */
    public GameView(Context context)
    {
        this(context, null,1920,1080,0);

    }
    /**
     * Builds the children in a fixed order; FrameLayout draws later children on top, so the coin
     * view covers the toast, which covers the version label, user info, lights, pointer and wheel.
     * The wheel stays GONE until onLoadFinish has set its image.
     */
    public GameView(Context context, AttributeSet attrs,int w,int h,int orientation) {
        super(context, attrs);
        mContext = context;
        mScrenWidth = w;
        mScrenHeight = h;
        mOrientation = orientation;

        // Registers for load callbacks before any URL is set; loading itself starts only in
        // setData.
        mImageManager = ImageManager.getInstance(mContext);
        mImageManager.setLoadLinstener(this);

        Log.i(TAG, "###GameView### ----mScrenWidth:" + mScrenWidth + "---mScrenHeight:" + mScrenHeight);

        mDiskView = new LunpanView(context,w,h,orientation);


        // Wrap-content is replaced by a fixed square in setData when the start data has a g_img
        // map.
        LayoutParams diskLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        diskLayoutParams.gravity = Gravity.CENTER;
        mDiskView.setVisibility(GONE);
        addView(mDiskView, diskLayoutParams);

        mPointeView = new ImageView(mContext);
        LayoutParams pointerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mPointeView, pointerLayoutParams);

        mLightView = new LightView(mContext, mScrenWidth, mScrenHeight);
        addView(mLightView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mUserView = new UserInfoView(mContext, mScrenWidth, mScrenHeight);
        addView(mUserView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        textView = new TextView(mContext);
        textView.setText(getAppVersionName(mContext));
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // fontSize and fontColor are still 0 here; setData sets the toast's real text size and
        // color afterwards.
        mToastView = new ToastView(mContext, null, mScrenWidth, mScrenHeight,fontSize,fontColor);
        mToastView.setVisibility(INVISIBLE);
        addView(mToastView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mGoldView = new GoldView(mContext, mScrenHeight, mScrenWidth);
        mGoldView.setOnStatListener(mGoldViewStateListener);
        addView(mGoldView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));


    }



    /**
     * Makes onLoadFinish act only once, so a second load callback neither reapplies bitmaps nor
     * fires onGameReady again.
     */
    private boolean mReady = false;

    /**
     * Applies the loaded bitmaps to each child and then reports ready. The background call differs
     * by API level because setBackground exists only from Jelly Bean on. With the built-in theme
     * wheel, the wheel bitmap is not replaced and the split line is cleared; otherwise the
     * downloaded wheel and, when a divide-line URL was given, the downloaded split line are set.
     * Prize labels reach the wheel only when there are at least four, and light images only when a
     * lit image loaded.
     */
    @Override
    public void onLoadFinish() {
        if (mReady) {
            return;
        }
        Log.i(TAG, "### Enter onLoadFinish ###");
        Log.i(TAG, "### onLoadFinish step 1. ###");
        if(Build.VERSION.SDK_INT< Build.VERSION_CODES.JELLY_BEAN)
        {
            setBackgroundDrawable(new BitmapDrawable(getResources(), mImageManager.getBackgroundBitamp()));
        }
        else
        {
            setBackground(new BitmapDrawable(getResources(), mImageManager.getBackgroundBitamp()));

        }
        mDiskView.setVisibility(VISIBLE);
        if(!isLoadDisk)
        {
            mDiskView.setImageBitmap(mImageManager.getDiskBitmap());
            if(!isCustemerLine)
            {
                mDiskView.setSplitLine(mImageManager.getDivideLine());
            }
        }else
        {
            mDiskView.setSplitLine(null);
        }

        if (mAwardTitle != null && mAwardTitle.size() >= 4) {
                    mDiskView.setTitleDescription(mAwardTitle);
        }
        if (mAwardDescription != null && mAwardDescription.size() >= 4) {
                    mDiskView.setTitleText(mAwardDescription);
        }
        mPointeView.setImageBitmap(mImageManager.getPointBitmap());
        mToastView.setImage(mImageManager.getToastBackgroundBitmap(), mImageManager.getToastBarBitmap());
        mUserView.setUserICON(mImageManager.getUserICONBitmap());


        if (mImageManager.getLightHotBitmap() != null) {
            mLightView.setLightHotImage(mImageManager.getLightHotBitmap());
            mLightView.setLightNoneImage(mImageManager.getLightNoneBitmap());
        }
        mLightView.setMode(1, 100);

        Log.i(TAG, "### onLoadFinish step 2. ###");
        if (mStateChangeLinstener != null) {
            Log.i(TAG, "### onLoadFinish step 3. ###");
            mStateChangeLinstener.onGameReady();
        }

        mReady = true;
    }

    /**
     * Forwards a failed image load to the listener; no child changes and mReady stays false, so a
     * later successful load can still complete setup.
     */
    @Override
    public void onLoadFailed() {
        if (mStateChangeLinstener != null) {
            mStateChangeLinstener.onGameLoadFailed();
        }
    }

    /**
     * Scales a pixel value from the config's design resolution to the device. The reference is the
     * shorter side of GameApplication's screen size, and the divisor is the first of 720, 1080 or
     * 2160 matching either of this view's dimensions; with no match the value is returned
     * unchanged. Example: view 1920x1080 on a 1280x720 screen gives reference 720, so 540 becomes
     * 540 * 720 / 1080 = 360.
     */
    private float resolutionConversion(float dpVal) {
        int referenceScreenWidth;
        if (GameApplication.screenWidth > GameApplication.screenHeight) {
            referenceScreenWidth = GameApplication.screenHeight;
        } else {
            referenceScreenWidth = GameApplication.screenWidth;
        }
        Log.d("lk", "[GameView] [resolutionConversion] reference:" + referenceScreenWidth);
        if (mScrenWidth == 720 || mScrenHeight == 720) {
            return dpVal * referenceScreenWidth / 720;
        } else if (mScrenWidth == 1080 || mScrenHeight == 1080) {
            return dpVal * referenceScreenWidth / 1080;
        } else if (mScrenWidth == 2160 || mScrenHeight == 2160) {
            return dpVal * referenceScreenWidth / 2160;
        } else {
            return dpVal;
        }
    }


    /**
     * 解析 ds 控制数据或 json 数据，并据此布置转盘、指针、灯光等界面元素
     * @param params 以 "[@ds_control@]" 或 "##json##:" 开头的启动数据
     */

    public void setData(String params)
    {
        // Shorter side of the screen; the pointer image is laid out and loaded as a square of this
        // size centered on the wheel.
        int size=mScrenWidth>mScrenHeight?mScrenHeight:mScrenWidth;
        //以屏幕宽高为参考，选择 720 或 1080 对应的配置
        String dh="1080";
        // dh is the suffix of every resolution-specific key read below, e.g. "circle_x_1080"; a
        // 1364 side overrides the 720/1080 choice because it is checked last.
        if(mScrenWidth==720||mScrenHeight==720)
        {
            dh="720";
        }else
        {
            dh="1080";
        }

        if(mScrenWidth==1364||mScrenHeight==1364)
        {
            dh="1364";
        }
        String model = Build.MODEL;
        Log.d(TAG,"[GameView] model = "+model);

        // Empty input changes nothing, and a string with neither prefix leaves info null, so
        // nothing below runs either.
        if(!TextUtils.isEmpty(params))
        {
            Info info = null;
            if(params.startsWith("[@ds_control@]"))
            {
                info=JsonParse.parseStartDataByJson(params.substring(25,params.length()-2));
            }else if (params.startsWith("##json##:"))
            {
                info=JsonParse.parseStartDataByJson(params.substring(9,params.length()-2));
            }
            if(null!=info)
            {
                // Wheel center in pixels, defaulting to (540, 960) when the data has no center
                // entry.
                PointF circle=new PointF(540,960);
                if(null!=info.getCircle_p())
                {
                    Log.d("MainActivity","info****************circle.x :"+info.getCircle_p().get(("circle_x_")+dh)
                            +"****************circle.y :"+info.getCircle_p().get(("circle_y_")+dh));
                    circle.x=resolutionConversion(info.getCircle_p().get(("circle_x_")+dh));
                    circle.y=resolutionConversion(info.getCircle_p().get(("circle_y_")+dh));
                }

                // The wheel is a square whose side is the numeric suffix, so a 720 config gives a
                // 720x720 wheel; on the special device model the center is fixed by orientation
                // and the wheel becomes 2160x2160.
                int llw =Integer.parseInt(dh);
                int llh =Integer.parseInt(dh);
                if (model.endsWith("Hi3751V811")) {
                    if (mScrenWidth> mScrenHeight) {
                        circle.x=1920;
                        circle.y=1080;
                    } else {
                        circle.x=1080;
                        circle.y=1820;
                    }
                    llw=2160;
                    llh=2160;
                }
                if(null!=info.getBg_img())
                {
                    mImageManager.setBackgroundUrl(info.getBg_img().get("bg_image_"+dh),mScrenWidth,mScrenHeight,mOrientation);
                    Log.d("MainActivity","****************bg_image_:"+info.getBg_img().get("bg_image_"+dh));

                }
                Log.d("MainActivity","****************circle.x :"+circle.x+"****************circle.y :"+circle.y);
                // setX and setY take the top-left corner, so half the side is subtracted to center
                // the square on circle; e.g. circle (540, 960) with side 1080 places it at (0,
                // 420).
                if(null!=info.getG_img())
                {

                    mDiskView.setX(circle.x-llw/2);
                    mDiskView.setY(circle.y-llh/2);
                    mDiskView.setLayoutParams(new LayoutParams(llw,llh));
                }

                // A wheel image URL makes the manager load the wheel bitmap at the wheel's size;
                // without one the built-in wheel is used, its theme taken from the pointer URL's
                // path through whichTheme.
                if(null!=info.getmDisk())
                {
                    Log.d("lk","Disk"+info.getmDisk().get("mdisk_"+dh));
                    mImageManager.setDiskUrl(info.getmDisk().get("mdisk_"+dh),llw,llh);

                }
                else{
                    isLoadDisk=true;
                    if(null!=info.getPointer())
                    {
                        whichTheme(info.getPointer().get("pointer_"+dh));
                    }
                    mDiskView.setLunPan(theme_id);
                }



                if(null!=info.getPointer())
                {
                    mPointeView.setX(circle.x-size/2.0f);
                    mPointeView.setY(circle.y-size/2.0f);
                    mPointeView.setLayoutParams(new LayoutParams(size,size));
                    mImageManager.setPointeUrl(info.getPointer().get("pointer_"+dh),size,size);
                }

                // Whether a divide-line URL exists decides isCustemerLine, which onLoadFinish
                // reads.
                if (info.getDivide_line()!=null)
                {
                    mImageManager.setmDivide_lineUrl(info.getDivide_line().get("divide_line_"+dh),mScrenWidth,mScrenHeight);
                    isCustemerLine=false;
                }else
                {
                    isCustemerLine=true;
                }

                if(null!=info.getMask_bg())
                {
                    mImageManager.setToastBackgroundUrl(info.getMask_bg().get("mask_bg_"+dh),mScrenWidth,mScrenHeight,mOrientation);
                }
                if(null!=info.getPrompt())
                {
                    mImageManager.setToastBarUrl(info.getPrompt().get("prompt_"+dh),mScrenWidth,mScrenHeight);

                    String unwin= info.getPrompt().get("prompt_unwin");

                    Log.d("GameView", "prompt_unwin:" + unwin);


                    // TextUtils.equals with null is true only for a null string, so this branch
                    // runs whenever prompt_unwin exists; its image is used for the no-prize
                    // result.
                    if(!TextUtils.equals(unwin,null))
                    {
                        Log.d("GameView", "prompt_unwin: step 2" );
                        mImageManager.setUnWinToastBarUrl(unwin,mScrenWidth,mScrenHeight);

                    }

                }
                if(null!=info.getLightRadius())
                {
                    if(null!=info.getLightRadius().get("light_size_"+dh))
                    {
                        Integer il=info.getLightRadius().get("light_size_"+dh);
                        lightRadius=(int)resolutionConversion(il.intValue());
                    }
                }
               /*V81需要特殊适配*/
                if (model.endsWith("Hi3751V811")) {
                    lightRadius=1080;
                }

                // light_num must be a decimal integer string or Integer.parseInt throws. The light
                // view is configured first so the manager can load the light images at that view's
                // light width and height.
                if(null!=info.getLight())
                {
                    int num=Integer.parseInt(info.getLight().get("light_num"));
                    mLightView.setLight(circle,num,lightRadius);
                    mImageManager.setLightUrl(info.getLight().get("light"),info.getLight().get("dark_light"),mLightView.getLightWidth(),mLightView.getLightHeight());

                }

                Info.UserInfo userInfo=info.getUserInfo();


                // The user icon and name are placed only when the data carries user info, and each
                // only when its own position map exists.
                if(null!=userInfo)
                {

                    if(null!=info.getUser_icon_p())
                    {
                        int x=info.getUser_icon_p().get("user_icon_x_"+dh);
                        int y=info.getUser_icon_p().get("user_icon_y_"+dh);
                        int userWidth=info.getUser_icon_p().get("userIcon_Width_"+dh);
                        int useHeight=info.getUser_icon_p().get("userIcon_Height_"+dh);
                        mUserView.setUserICON(x,y,userWidth,useHeight);
                        mImageManager.setUserICONUrl(userInfo.getUserImage(),userWidth,useHeight);
                    }
                    if(null!=info.getUser_name_p())
                    {
                        int x=info.getUser_name_p().get("user_name_x_"+dh);
                        int y=info.getUser_name_p().get("user_name_y_"+dh);
                        mUserView.setUserName(x,y,userInfo.getUserName());
                    }
                }

                // The countdown position falls back to (880, 80) for any coordinate missing at
                // this resolution.
                if(null!=info.getTime_p())
                {
                    float x=880;
                    float y=80;
                    if(null!=info.getTime_p().get("time_x_"+dh))
                    {
                        x=info.getTime_p().get("time_x_"+dh);
                    }

                    if(null!=info.getTime_p().get("time_y_"+dh))
                    {
                        y=info.getTime_p().get("time_y_"+dh);
                    }

                    mUserView.setTimeOutPoint(x,y);
                }

                if(null!=info.getFontColorAndSize())
                {
                    if(null!= info.getFontColorAndSize().get("font_size_"+dh))
                    {
                        fontSize = info.getFontColorAndSize().get("font_size_"+dh);
                        mToastView.setTextSize(fontSize);
                    }
                    if(null!= info.getFontColorAndSize().get("font_color_"+dh))
                    {
                        fontColor = info.getFontColorAndSize().get("font_color_"+dh);
                        mToastView.setTextColor(fontColor);
                    }

                }

                // The prize font size, when present, is applied to the toast, replacing the size
                // set from font_size above, and to the wheel labels. Prize color 0 gives opaque
                // black, 1 opaque white, and any other value leaves the wheel's color as it was.
                if(null!=info.getPrize_font_style())
                {

                    if(null!= info.getPrize_font_style().get("prize_font_size_"+dh))
                    {
                        int fontSize = info.getPrize_font_style().get("prize_font_size_"+dh);
                        mToastView.setTextSize(fontSize);
                    }

                    if(null!= info.getPrize_font_style().get("prize_font_color_"+dh))
                    {
                        int fontColor = info.getPrize_font_style().get("prize_font_color_"+dh);
                        if(fontColor==0)
                        {
                            mDiskView.setPrizeColor(0xff000000);
                        }else if(fontColor==1)
                        {
                            mDiskView.setPrizeColor(0xffffffff);

                        }
                    }


                    if(null!= info.getPrize_font_style().get("prize_font_size_"+dh))
                    {
                        int fontSize = info.getPrize_font_style().get("prize_font_size_"+dh);
                        mDiskView.setPaintSize(fontSize);

                    }

                }
                mDiskView.setIsShowDesc(info.getShow_description());
                // Starts loading only after every URL above is registered; the result arrives in
                // onLoadFinish or onLoadFailed.
                mImageManager.asyncLoad(isLoadDisk);

                // A missing loop value keeps the previous mGameLoop (1 initially). The run counter
                // restarts at 0, and the reminder time must be a decimal seconds value or parseInt
                // throws.
                String loop=info.getLoop();
                if (null!=loop) {
                    mGameLoop = Integer.parseInt(loop);
                }
                mGameRunCount = 0;
                mReminderTime = Integer.parseInt(info.getmReminderTime()) * 1000;
                // The three tables are rebuilt together so index i of the prize list is the same
                // prize in titles, descriptions and mPrize; e.g. with mOrientation 90, a prize
                // spanning 0 to 60 is stored as 90 to 150.
                mAwardTitle.clear();
                mAwardDescription.clear();
                mPrize.clear();
                ArrayList<Info.PrizeInfo> prizentList = info.getPrizelist();

                if(null !=prizentList&&!prizentList.isEmpty())
                {
                    int index=0;
                    for( Info.PrizeInfo p :prizentList)
                    {

                        mAwardTitle.add(p.getRewardName());
                        mAwardDescription.add(p.getRewardDescription());
                        mPrize.append(index,new Plan(mOrientation +p.getMinDegree(),mOrientation +p.getMaxDegree()));
                        Log.d(TAG, "[mAwardTitle]:" + mAwardTitle.toString() + "[mAwardDescription]:" + mAwardDescription);
                        index++;
                    }
                }

            }
        }
    }


    /**
     * Picks theme_id from a pointer image URL: the parent folder name selects 1, 2 or 3, then the
     * file name can override it with 4 or 6. Example: ".../lunpan_red/bg_h_red_new.png" first
     * gives 1, then 4. A URL matching nothing keeps the current theme_id. The URL needs at least
     * one "/" so that a parent segment exists.
     */
    public void whichTheme(String url)
    {
        if(null!=url)
        {
            String[]strings= url.split("/");
            System.out.println(strings.length);
           if(strings[strings.length-2].equals("lunpan_red"))
           {
               theme_id=1;
           }
            if(strings[strings.length-2].equals("lunpan_blue"))
            {
                theme_id=2;
            }
            if(strings[strings.length-2].equals("lunpan_yellow"))
            {
                theme_id=3;
            }

            String str= url.substring(url.lastIndexOf("/")+1,url.length());
            Log.d("MainActivity","****************"+url);

            if (TextUtils.equals(str,"bg_h_red_new.png"))
            {
                theme_id=4;
            }

            if (TextUtils.equals(str,"bg_h_yellow_new.png"))
            {
                theme_id=6;
            }

        }
    }












    /**
     * Starts a spin that lands on prize index type; negative values are ignored, and the animation
     * starts only from STATS_FREE.
     */
    public void gamePlay(int type) {
        if(type<0)
        {
            return;
        }
        mStartGame = true;
        mCurrentPrizeId = type;
        if (mCurrentState == STATS_FREE) {
            mCurrentState = STATS_RUNNING;
            // The turn amount makes the final rotation, mod 360, equal mOrientation + 120 minus
            // the picked angle, after 5 to 10 extra full turns. Example: orientation 0, picked
            // angle 60, current rotation 370: 360 - 60 = 300, minus 370 % 360 = 10 gives 290, plus
            // 5 turns gives 2090, plus 120 gives 2210, ending at 2580, which is 60 mod 360.
            float degree = getDegrees(mCurrentPrizeId);
            degree = 360 - degree;
            float rotationDegree = (mDiskView.getRotation() - mOrientation) % 360;//得到转盘当前位置的度数，
                                                                                                //根据当前度数 和中奖函数的度数 设置动画度数。
            degree = degree - rotationDegree;
            degree = degree + (new Random().nextInt(6) + 5) * 360;
            degree = degree + 120;
            applyRotation(mDiskView, degree, 6000);
        }

    }

    /**
     * Stops the spin and closes the coin animation; cancelling a running ObjectAnimator also
     * delivers onAnimationEnd, so the end sequence in AnimationEnd still runs.
     */
    public void gamePause() {

        if (mRotationAnimator != null) {
            mRotationAnimator.cancel();
        }

        if (mGoldView != null) {
            mGoldView.close();
        }

    }

    /**
     * Cancels the spin, releases the wheel, coin and light views, drops the child references and
     * releases the manager's images with the same isLoadDisk flag given to asyncLoad. The children
     * stay attached to the layout; only this view's fields are cleared.
     */
    public void release() {

        Log.v(TAG, "####### release ######");
        if (mRotationAnimator != null) {
            mRotationAnimator.cancel();
            mRotationAnimator = null;
        }

        if (mDiskView != null) {
            mDiskView.release();
            mDiskView = null;
        }

        if (mGoldView != null) {
            mGoldView.close();
            mGoldView = null;
        }

        if (mLightView != null) {
            mLightView.release();
            mLightView = null;
        }

        if (mPointeView != null) {
            mPointeView = null;
        }

        if (mToastView != null) {
            mToastView = null;
        }

        if (mUserView != null) {
            mUserView = null;
        }
        if(mImageManager!=null)
        {
            mImageManager.releaseAll(isLoadDisk);
        }


    }

    public boolean isStartGame() {
        return mStartGame;
    }

    /**
     * Forwards the countdown value to the user info view; ignored once release has cleared it.
     */
    public void setTimeOut(int timeOut) {

        if (mUserView != null) {
            mUserView.setTimeOut(timeOut);
        }
    }

    public void setStateChangeLinstener(StateChangeLinstener linstener) {
        mStateChangeLinstener = linstener;
    }

    /**
     * Listener attached to each spin animator; it drives the light modes and the after-spin result
     * sequence.
     */
    class AnimationEnd implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {
            if (mStateChangeLinstener != null) {
                mStateChangeLinstener.onGameRun();
            }
            mLightView.setMode(2, 300);
        }

        @Override
        public void onAnimationEnd(Animator animation) {

            // count is the spins left after this one. Example: with mGameLoop 3, the first spin
            // leaves 2, so dismissing the result toast leads to gameConnect; the third leaves 0,
            // so dismissing leads to onGameOver.
            mGameRunCount++;
            int count = mGameLoop - mGameRunCount;
            mLightView.setMode(3, 100);
            // The result appears 2000 ms after the wheel stops; the Handler is bound to the looper
            // of the thread running this callback.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mToastView != null) {
                        mToastView.setVisibility(VISIBLE);
                        mToastView.setOnDlgDismissListener(new ToastView.OnTostViewDismissListener() {
                            @Override
                            public void onDismiss(ToastView dlg) {
                                if (count <= 0) {
                                    if (mStateChangeLinstener != null) {
                                        mStateChangeLinstener.onGameOver();
                                    }
                                } else {
                                    gameConnect();
                                }
                            }
                        });

                        // Titles are indexed by mCurrentPrizeId, which must be a valid index into
                        // the prize list; an empty list skips the toast text and the onGameEnd
                        // report. The fixed title compared here selects the no-prize bar image and
                        // a different message layout.
                        if(!mAwardTitle.isEmpty())
                        {
                            if(mAwardTitle.get(mCurrentPrizeId).equals("谢谢惠顾"))
                            {
                                mToastView.setWinImage(mImageManager.getUnWinToastBarBitmap());

                                mToastView.show(mReminderTime, "\n"+mAwardTitle.get(mCurrentPrizeId) + "\n\n再接再厉！！！");
                            }else{
                                mToastView.show(mReminderTime, "\n获得\t" + mAwardDescription.get(mCurrentPrizeId) + "\n\n" + mAwardTitle.get(mCurrentPrizeId));
                            }

                        }


                    }
                    // The coin view's OnStart reports onGameWin and its OnEnd sets mCurrentState
                    // back to free, so a new spin can start only after the coins finish.
                    if (mGoldView != null) {
                        mGoldView.startAnimation();
                    }
                    if(!mAwardTitle.isEmpty())
                    {
                        if (mStateChangeLinstener != null) {
                            mStateChangeLinstener.onGameEnd(mAwardTitle.get(mCurrentPrizeId), count);
                        }
                    }

                }
            }, 2000);

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

    };

    /**
     * Shows how many spins remain and reports onGameConnect once that toast is dismissed.
     * Replacing the dismiss listener matters because the result toast's listener would otherwise
     * call this method again when the reminder closes.
     */
    private void gameConnect() {
        int count = mGameLoop - mGameRunCount;
        mStartGame = false;
        mToastView.setOnDlgDismissListener(new ToastView.OnTostViewDismissListener() {
            @Override
            public void onDismiss(ToastView dlg) {
                if (mStateChangeLinstener != null) {
                    mStateChangeLinstener.onGameConnect();
                }
            }
        });
        mToastView.show(mReminderTime, "温馨提示" +
                "\n\n您还有" + count + "次机会");
    }



    /**
     * Returns a random landing angle inside the prize's range, kept 2 degrees inside each edge;
     * e.g. a range of 30 to 90 yields a value in [32, 88). An index with no Plan returns 360,
     * which gamePlay turns into 0.
     */
    private float getDegrees(int index) {

        float degreesMin = 0;
        float degreesMax = 0;
        float offsetDegree = 2;
        Plan p = mPrize.get(index);
        if (p == null) {
            return 360;
        }
        degreesMax = p.degreesMax - offsetDegree;
        degreesMin = p.degreesMin + offsetDegree;
        Random rand = new Random();
        float degree = rand.nextFloat() * (degreesMax - degreesMin) + degreesMin;

        return degree;
    }

    /**
     * Bridges coin animation events: start reports a win, end frees the game for the next spin,
     * and cancel does nothing, so the state stays running.
     */
    private GoldView.OnStateListener mGoldViewStateListener = new GoldView.OnStateListener() {

        public void OnStart() {
            if (mStateChangeLinstener != null) {
                mStateChangeLinstener.onGameWin();
            }
        }

        public void OnEnd() {
            mCurrentState = STATS_FREE;
        }

        public void OnCancel() {

        }

    };

    // 转盘转动
    private void applyRotation(View target, float degree, long durationMills) {
        // The animation runs from the current rotation through the given number of degrees. Each
        // spin creates a new animator and listener.
        mRotationAnimator = ObjectAnimator.ofFloat(target, "Rotation", target.getRotation(), target.getRotation() + degree);
        mRotationAnimator.setDuration(durationMills);
        mRotationAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mRotationAnimator.addListener(new AnimationEnd());
        mRotationAnimator.start();
    }
    // 版本号
    public static String getAppVersionName(Context context) {
        // Builds a version label from the package's version name and code. A null or empty name
        // returns an empty string; a lookup failure is logged and the label is built with an empty
        // name and code 0.
        String versionName = "";
        int versioncode = 0;
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            versioncode = pi.versionCode;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return "版本号：" + versionName +  "(" + versioncode + ")";
    }

    /**
     * Maps indices 0 to 5 to fixed rank labels; any other index gives null.
     */
    private String getAwardsPlace(int index) {
        String title = null;
        switch (index) {
            case 0:
                title = "一等奖";
                break;
            case 1:
                title = "二等奖";
                break;
            case 2:
                title = "三等奖";
                break;
            case 3:
                title = "四等奖";
                break;
            case 4:
                title = "五等奖";
                break;
            case 5:
                title = "六等奖";
                break;
            default:
                break;

        }
        return title;

    }
}
