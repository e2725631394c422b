/*
 * Runs a lucky-draw board. The constructor stacks a layout of prize cells, a light overlay and a
 * hidden result toast, and setData fills prize titles and descriptions from a JSON string.
 * startDraw turns a prize id into a target count, and a ten-second ValueAnimator counts up to it
 * while posting messages to handler, which moves a single highlight around ten cells one step per
 * message. When the count reaches its end, a delayed message shows the toast with the prize text
 * and reports win and end to the GameStateChangeLinstener, and reports over when the toast is
 * dismissed. The animator callback, handler and setWinningIndex share the fields index, test and
 * endValue.
 */
package com.dorsazo.hotwindluckdraw;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorsazo.hotwindbean.Info;
import com.dorsazo.hotwindgame.R;
import com.dorsazo.utils.JsonParse;

import java.util.ArrayList;
import java.util.Random;

public class SudokuView extends FrameLayout {
    private Context mContext;
    private View mDefaultView = null;

    private int mScrenWidth = 1920;
    private int mScrenHeight = 1080;

    private JiangPinView mJiangPinView0;
    private JiangPinView mJiangPinView1;
    private JiangPinView mJiangPinView2;
    private JiangPinView mJiangPinView3;
    private JiangPinView mJiangPinView4;
    private JiangPinView mJiangPinView5;
    private JiangPinView mJiangPinView6;
    private JiangPinView mJiangPinView7;
    private JiangPinView mJiangPinView8;
    private JiangPinView mJiangPinView9;
    private JiangPinView mJiangPinView10;

    private ImageView mImageView_logo;

    private ArrayList<JiangPinView> jiangPinViews = new ArrayList<>();

    /**
     * Last animated value seen by the update listener, so a repeated frame value does not step
     * twice.
     */
    int test = 0;
    /**
     * Position in jiangPinViews of the next cell to highlight; it runs from 0 to 10, is wrapped in
     * handler case 1 and is reset when a spin ends.
     */
    int index = 0;
    /**
     * Animated value at which the spin stops; setWinningIndex sets it before each animation to 300
     * plus twice the chosen cell number.
     */
    int endValue = 300;

    private LightView lightView = null;
    private HotWindToastView mHotWindToastView;
    private int fontSize = 0;
    private int fontColor = 0;

    private ArrayList<String> mAwardTitle = new ArrayList<>();// 奖品名称
    private ArrayList<String> mAwardDescription = new ArrayList<>();// 奖品说明
    /**
     * Stored in milliseconds by setData and passed to the toast's show.
     */
    private int mReminderTime; // 弹窗提示持续时间

    private GameStateChangeLinstener mGameStateChangeLinstener;

    /**
     * Index into mAwardTitle and mAwardDescription for the result toast; setWinningIndex receives
     * this value plus one.
     */
    private int mCurrentPrizeId;

    private boolean mStartGame = false;

    public SudokuView(Context context, int screenWidth, int screenHeight) {
        super(context);
        mContext = context;
        mScrenWidth = screenWidth;
        mScrenHeight = screenHeight;

        // The inflated layout is added first, so lightView and the toast added after it are drawn
        // on top of it.
        mDefaultView = inflate(mContext, R.layout.hotwind_content_main, null);
        FrameLayout.LayoutParams layoutParams0 = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(mDefaultView, layoutParams0);

        lightView = new LightView(mContext, mScrenWidth, mScrenHeight);
        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(lightView, layoutParams1);

        // fontSize and fontColor are still 0 here, since nothing in the constructor assigns them
        // before this call.
        mHotWindToastView = new HotWindToastView(mContext, null, mScrenWidth, mScrenHeight, fontSize, fontColor);
        mHotWindToastView.setVisibility(INVISIBLE);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mHotWindToastView, layoutParams);
        mHotWindToastView.setImage(BitmapFactory.decodeResource(getResources(),R.drawable.zhuanquan),BitmapFactory.decodeResource(getResources(),R.drawable.hotwind_bar));


        lightView.startDraw();    /*绘制动画*/
        // initWidget must run before setLogoAnimation, because mImageView_logo is looked up there.
        initWidget();

        setLogoAnimation(mImageView_logo);
        if (mGameStateChangeLinstener != null) {
            mGameStateChangeLinstener.onGameReady();
        }

    }


    public void startDraw(int prizedId) {
        mCurrentPrizeId = prizedId;
        Log.d("lk", "[SudokuView] [startDraw] prizedId:" + prizedId);
        if (mGameStateChangeLinstener != null) {
            mGameStateChangeLinstener.onGameRun();
        }

        mStartGame = true;

        // Prize ids 0 to 3 map to setWinningIndex cases 1 to 4; any other id leaves endValue at
        // 300, which ends on mJiangPinView10.
        setWinningIndex(prizedId + 1);
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofInt("X", 1, endValue));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // Counting one step per even value, endValue 300 + 2k gives 150 + k steps, and
                // because 150 is a multiple of ten the highlight ends on jiangPinViews entry k -
                // 1, that is mJiangPinView k.
                if ((value % 2 == 0) && (value != test)) {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
                test = value;
                if (value == endValue) {
                    Message message = new Message();
                    message.what = 2;
                    // The result appears one second after the count reaches endValue, so the final
                    // highlight is seen first.
                    handler.sendMessageDelayed(message, 1000);
                }

                if (value == endValue - 5) {
                    Message message = new Message();
                    message.what = 3;
                    handler.sendMessage(message);
                }
            }
        });

        // Ten seconds on an accelerate-decelerate curve makes the highlight speed up and then slow
        // down; with a repeat count of 0 the reverse mode has no effect and the run plays once.
        animator.setDuration(10000);
        animator.setRepeatCount(0);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
    }

    public void setData(String strData) {
        Log.d("lk", "data:" + strData);
        if (TextUtils.isEmpty(strData)) {
            return;
        }

        // The first 25 characters are dropped before JSON parsing; a string shorter than that
        // makes substring throw StringIndexOutOfBoundsException.
        Info info = JsonParse.parseStartDataByJson(strData.substring(25, strData.length()));
        // After this check the reminder time is read as whole seconds and multiplied by 1000, and
        // a non-numeric value makes parseInt throw NumberFormatException.
        if (info == null) {
            return;
        }
        //设置提示时间
        mReminderTime = Integer.parseInt(info.getmReminderTime()) * 1000;
        ArrayList<Info.PrizeInfo> arrayList = info.getPrizelist();
        if (arrayList == null || arrayList.isEmpty()) {
            return;
        }

        // Entries are appended in list order, so a prize's position is the id later used as
        // mCurrentPrizeId; the lists are not cleared, so a second call appends after the first
        // call's entries.
        for (Info.PrizeInfo prizeInfo : arrayList) {
            mAwardTitle.add(prizeInfo.getRewardName());
            mAwardDescription.add(prizeInfo.getRewardDescription());
            Log.d("ContentValues", "[mAwardTitle]:" + mAwardTitle.toString() + "[mAwardDescription]:" + mAwardDescription);
        }

    }


    /**
     * The handler is bound to the looper of the thread that creates the view, so steps and the
     * result run there in the order they were posted; message 1 advances the highlight and message
     * 2 ends the spin.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:

                    // After the tenth cell the ring wraps: at index 10, entry 9 is cleared and
                    // index goes back to 0, entry 0 is lit below, and index becomes 1.
                    if (index >= 10) {
                        jiangPinViews.get(index - 1).setjp_SelectedById(R.drawable.hotwind_unselected);
                        index = 0;
                    }
                    // Above 0 the previous cell is cleared before the current one is lit, so only
                    // one cell is highlighted at a time during a spin.
                    if (index != 0) {
                        jiangPinViews.get(index - 1).setjp_SelectedById(R.drawable.hotwind_unselected);
                        jiangPinViews.get(index).setjp_SelectedById(R.drawable.hotwind_selected);
                    } else {
                        jiangPinViews.get(index).setjp_SelectedById(R.drawable.hotwind_selected);
                    }
                    index++;
                    break;
                case 2:
                    // Resetting index makes the next spin start counting from entry 0.
                    index = 0;
                    if (mHotWindToastView == null) {
                        break;
                    }

                    if (mGameStateChangeLinstener != null) {
                        mGameStateChangeLinstener.onGameWin();
                    }

                    mHotWindToastView.setVisibility(VISIBLE);


                    // With no prize data loaded the toast is made visible but show is not called;
                    // otherwise mCurrentPrizeId must lie within the list, or get throws
                    // IndexOutOfBoundsException.
                    if (!mAwardTitle.isEmpty()) {
                        // A title equal to this literal gets the try-again text; any other title
                        // shows its description followed by its name.
                        if (mAwardTitle.get(mCurrentPrizeId).equals("谢谢惠顾")) {
                            mHotWindToastView.show(mReminderTime, "\n" + mAwardTitle.get(mCurrentPrizeId) + "\n\n再接再厉！！！");
                        } else {
                            mHotWindToastView.show(mReminderTime, "\n获得\t" + mAwardDescription.get(mCurrentPrizeId) + "\n\n" + mAwardTitle.get(mCurrentPrizeId));
                        }
                    }

                    // onGameOver waits for the toast's dismissal, whereas onGameEnd below is
                    // called straight away with the title, or with an empty string when no data
                    // was loaded.
                    mHotWindToastView.setOnDlgDismissListener(new HotWindToastView.OnTostViewDismissListener() {
                        @Override
                        public void onDismiss(HotWindToastView dlg) {
                            if (mGameStateChangeLinstener != null) {
                                mGameStateChangeLinstener.onGameOver();
                            }
                        }
                    });


                    if (mGameStateChangeLinstener != null) {
                        mGameStateChangeLinstener.onGameEnd(mAwardTitle.isEmpty() ? "" : mAwardTitle.get(mCurrentPrizeId), mCurrentPrizeId);
                    }

                    break;
            }

        }
    };


    /**
     * The parameter shadows the index field, which is left untouched. Each case picks at random
     * one of the listed cell numbers, all given the same background by initWidget, and adds twice
     * that number to the base of 300; for example, case 3 picking 5 gives an endValue of 310.
     */
    public void setWinningIndex(int index) {
        endValue = 300;
        switch (index) {
            case 1://6,9

                endValue = endValue + getWinningIndex(6, 9, -1) * 2;
                break;
            case 2://2,7,10

                endValue = endValue + getWinningIndex(2, 7, 10) * 2;

                break;
            case 3://3,5

                endValue = endValue + getWinningIndex(3, 5, -1) * 2;

                break;
            case 4://1,4,8

                endValue = endValue + getWinningIndex(1, 4, 8) * 2;

                break;
        }

    }

    /**
     * Moves the view vertically from 100 px above its place to 30 px below it over 1.5 s with a
     * bounce, repeating forever.
     */
    private void setLogoAnimation(ImageView iiv) {
        TranslateAnimation animationLogo = new TranslateAnimation(0.0f, 0.0f, -100.0f, 30.0f);
        animationLogo.setDuration(1500);
        animationLogo.setRepeatCount(Animation.INFINITE);
        BounceInterpolator animationLogoInterpolator = new BounceInterpolator();
        animationLogo.setInterpolator(animationLogoInterpolator);
        iiv.setAnimation(animationLogo);
        iiv.startAnimation(animationLogo);
    }

    /**
     * Returns one of two values when index3 is -1, and otherwise one of three, each with equal
     * chance from a new Random.
     */
    private int getWinningIndex(int index1, int index2, int index3) {
        int winningIndex;
        if (index3 == -1) {
            int[] gcType = {index1, index2};
            winningIndex = gcType[new Random().nextInt(gcType.length)];
        } else {
            int[] gcType = {index1, index2, index3};
            winningIndex = gcType[new Random().nextInt(gcType.length)];
        }
        return winningIndex;

    }

    /**
     * Becomes true at the first startDraw; nothing in this class sets it back to false.
     */
    public boolean isStartGame() {
        return mStartGame;
    }

    /**
     * Only clears this object's references; the views stay attached as children and no method is
     * called on them.
     */
    public void release() {
        Log.v("ContentValues", "####### release ######");
        if (lightView != null)
            lightView = null;
        if (mHotWindToastView != null)
            mHotWindToastView = null;
        if (mDefaultView != null)
            mDefaultView = null;
    }

    private void initWidget() {
        mJiangPinView0 = (JiangPinView) mDefaultView.findViewById(R.id.mJiangPinView0);
        mJiangPinView1 = (JiangPinView) mDefaultView.findViewById(R.id.mJiangPinView1);
        mJiangPinView2 = (JiangPinView) mDefaultView.findViewById(R.id.mJiangPinView2);
        mJiangPinView3 = (JiangPinView) mDefaultView.findViewById(R.id.mJiangPinView3);
        mJiangPinView4 = (JiangPinView) mDefaultView.findViewById(R.id.mJiangPinView4);
        mJiangPinView5 = (JiangPinView) mDefaultView.findViewById(R.id.mJiangPinView5);
        mJiangPinView6 = (JiangPinView) mDefaultView.findViewById(R.id.mJiangPinView6);
        mJiangPinView7 = (JiangPinView) mDefaultView.findViewById(R.id.mJiangPinView7);
        mJiangPinView8 = (JiangPinView) mDefaultView.findViewById(R.id.mJiangPinView8);
        mJiangPinView9 = (JiangPinView) mDefaultView.findViewById(R.id.mJiangPinView9);
        mJiangPinView10 = (JiangPinView) mDefaultView.findViewById(R.id.mJiangPinView10);

        mImageView_logo = (ImageView) mDefaultView.findViewById(R.id.mImageView_logo);

        // Cells given the same background here are the candidate stops grouped together in
        // setWinningIndex.
        mJiangPinView0.setJp_bgById(R.drawable.hotwind_choujiang);
        mJiangPinView1.setJp_bgById(R.drawable.hotwind_shenmijiangpin);
        mJiangPinView2.setJp_bgById(R.drawable.hotwind_erdengjiang);
        mJiangPinView3.setJp_bgById(R.drawable.hotwind_sandengjiang);
        mJiangPinView4.setJp_bgById(R.drawable.hotwind_shenmijiangpin);
        mJiangPinView5.setJp_bgById(R.drawable.hotwind_sandengjiang);
        mJiangPinView6.setJp_bgById(R.drawable.hotwind_yidengjiang);
        mJiangPinView7.setJp_bgById(R.drawable.hotwind_erdengjiang);
        mJiangPinView8.setJp_bgById(R.drawable.hotwind_shenmijiangpin);
        mJiangPinView9.setJp_bgById(R.drawable.hotwind_yidengjiang);
        mJiangPinView10.setJp_bgById(R.drawable.hotwind_erdengjiang);

        // mJiangPinView0 is not in the ring, so position p in jiangPinViews holds mJiangPinView p
        // + 1.
        jiangPinViews.add(mJiangPinView1);
        jiangPinViews.add(mJiangPinView2);
        jiangPinViews.add(mJiangPinView3);
        jiangPinViews.add(mJiangPinView4);
        jiangPinViews.add(mJiangPinView5);
        jiangPinViews.add(mJiangPinView6);
        jiangPinViews.add(mJiangPinView7);
        jiangPinViews.add(mJiangPinView8);
        jiangPinViews.add(mJiangPinView9);
        jiangPinViews.add(mJiangPinView10);
    }


    public void setGameStateChangeLinstener(GameStateChangeLinstener gameStateChangeLinstener) {
        this.mGameStateChangeLinstener = gameStateChangeLinstener;
    }
}
