/*
 * Draws a ring of lamps around a content area and runs a light back and forth along it. The
 * constructor inflates the layout and fixes the content area's size and position. It then fills
 * the top and bottom rows with eight lamps each and the left and right columns with six,
 * alternating between two lamp images. The lamps are grouped into two lists of fourteen, and each
 * step lights the same position in both lists. startDraw drives a value animator whose updates
 * post steps to the handler, which moves the shared index and swaps images.
 */
package com.dorsazo.hotwindluckdraw;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorsazo.hotwindgame.R;

import java.util.ArrayList;

public class LightView  extends FrameLayout {
    static final String TAG ="LightView";
    private Context mContext;
    private float mScreenWidth;
    private float mScreenHeight;
    private View mLightView = null;
    /**
     * Eight lamps per row, alternating so even positions hold hotwind_hong and odd positions hold
     * hotwind_huang; the handler relies on this parity when it restores a lamp.
     */
    private int [] imgRes = {R.drawable.hotwind_hong, R.drawable.hotwind_huang,
            R.drawable.hotwind_hong, R.drawable.hotwind_huang,
            R.drawable.hotwind_hong, R.drawable.hotwind_huang,
            R.drawable.hotwind_hong, R.drawable.hotwind_huang};
    /**
     * Six lamps per side column, with the same alternation.
     */
    private int []imgRe1 = {R.drawable.hotwind_hong, R.drawable.hotwind_huang,
            R.drawable.hotwind_hong, R.drawable.hotwind_huang,
            R.drawable.hotwind_hong, R.drawable.hotwind_huang};
    private LinearLayout topLinearLayout, bottomLinearLayout, leftLinearLayout, rightLinearLayout;
    private RelativeLayout contentRelativeLayout;
    /**
     * Top (positions 0–7) followed by right (8–13). Because eight is even, a position's parity
     * still matches the lamp's original image.
     */
    private ArrayList<ImageView> topAndRightImageViews = new ArrayList<ImageView>();
    /**
     * Left (0–5) followed by bottom (6–13), so position 6 is the first bottom lamp and holds
     * hotwind_hong, matching even parity.
     */
    private ArrayList<ImageView> leftAndBottomImageViews = new ArrayList<ImageView>();
    int contentRelativeLayoutWidth = 1000;
    int contentRelativeLayoutHeight = 780;
    final int MSG_TYPE_NORMAL = 1;
    final int MSG_TYPE_INIT = 2;

    public LightView(Context context) {
        this(context,1280f,720f);
    }

    public LightView(Context context,float screenWidth,float screenHeight) {
        super(context);
        mLightView  = inflate(context, R.layout.hotwind_light_layout,null);
        this.addView(mLightView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mContext = context;
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;

        initWidget();
        addTotalImageViews();
    }

    private void initWidget() {
        topLinearLayout = (LinearLayout) mLightView.findViewById(R.id.topLinearLayout);
        bottomLinearLayout = (LinearLayout) mLightView.findViewById(R.id.bottomLinearLayout);
        leftLinearLayout = (LinearLayout) mLightView.findViewById(R.id.leftLinearLayout);
        rightLinearLayout = (LinearLayout) mLightView.findViewById(R.id.rightLinearLayout);
        contentRelativeLayout = (RelativeLayout) mLightView.findViewById(R.id.contentRelativeLayout);
        FrameLayout.LayoutParams contentL = new FrameLayout.LayoutParams(contentRelativeLayoutWidth, contentRelativeLayoutHeight);
        // Fixed pixel size and margins (35 px left, 710 px top), independent of the screen size
        // passed to the constructor.
        contentL.setMargins(35, 710, 0, 0);
        contentRelativeLayout.setLayoutParams(contentL);

    }

    private void addTotalImageViews() {
        ImageView[] topImageViews = addImageView(topLinearLayout, imgRes, true, false);
        ImageView[] rightImageViews = addImageView(rightLinearLayout, imgRe1, false, true);
        ImageView[] bottomImageViews = addImageView(bottomLinearLayout, imgRes, true, false);
        ImageView[] leftImageViews = addImageView(leftLinearLayout, imgRe1, false, false);

        // The order of these four loops sets the light's path: along the top row then the right
        // column on one list, and along the left column then the bottom row on the other.
        for (int i = 0; i < topImageViews.length; i++) {
            topAndRightImageViews.add(topImageViews[i]);
        }
        for (int i = 0; i < rightImageViews.length; i++) {
            topAndRightImageViews.add(rightImageViews[i]);
        }
        for (int i = 0; i < leftImageViews.length; i++) {
            leftAndBottomImageViews.add(leftImageViews[i]);
        }
        for (int i = 0; i < bottomImageViews.length; i++) {
            leftAndBottomImageViews.add(bottomImageViews[i]);
        }

    }

    /**
     * Last animated value seen, so a value repeated across frames posts only one step.
     */
    int test = 0;
    /**
     * Direction of the light: true moves toward position 13, false back toward 0.
     */
    boolean isAdd = true;
    public void startDraw() {
        // Counts from 1 to 500 over 20 s. The 250 even values give up to 250 steps, about one
        // every 80 ms.
        PropertyValuesHolder valuesHolder = PropertyValuesHolder.ofInt("X", 1,500);

        ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(valuesHolder);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer)animation.getAnimatedValue();
                // Only an even value that differs from the previous frame sends a step; an even
                // value skipped between two frames sends nothing.
                if (value%2 == 0) {
                    if (test != value) {
                        Message msg = new Message();
                        msg.what = MSG_TYPE_NORMAL;
                        handler.sendMessage(msg);
                    }
                }
                test = value;
            }
        });
        valueAnimator.setDuration(20000);
        // A repeat count of 0 means a single pass, so the light stops after at most 250 steps.
        valueAnimator.setRepeatCount(0);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimator.start();
    }

    /**
     * Each lamp is 90x90 px. Rows space lamps with a 26 px left margin and columns with a 3 px top
     * margin, including before the first lamp.
     */
    private ImageView[] addImageView(LinearLayout lingLayout, int[] imgRe1, boolean isHorizontal, boolean isUp) {
        int size = imgRe1.length;
        ImageView[] imageViews = new ImageView[size];
        int top = 3 ;
        int left = 26 ;
        Log.d("lk", "top:"+top +"  left:"+left);
        for (int i = 0; i < size; i++) {
            ImageView imageView = new ImageView(mContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(90, 90);
            if (isHorizontal) {
                layoutParams.setMargins(left, 0, 0, 0);
            }else {
                layoutParams.setMargins(0, top, 0, 0);
            }
            imageView.setLayoutParams(layoutParams);
            imageViews[i] = imageView;
            // Lamp i gets imgRe1[i], so the array length sets the lamp count and the array order
            // sets the starting images.
            imageView.setImageResource(imgRe1[i]);
            lingLayout.addView(imageView);
        }
        return imageViews;
    }
    /**
     * Current lamp position, 0–13, applied to both lists at once.
     */
    int index = 0;
    /**
     * After construction, lamp images change only inside this handler, on the looper of the thread
     * that built the view.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_TYPE_NORMAL:
                    // bounce the running light between both ends of the 14 lamps
                    if (index > 13) {
                        // The index passes 13 only after the forward step that lit lamp 13.
                        // Reversing here and clamping back to 13 relights that lamp once before
                        // the light moves back.
                        isAdd = false;
                        index = 13;
                    }
                    if (index < 0) {
                        // Likewise, a backward step on 0 leaves -1; clamping to 0 relights the
                        // first lamp once before the light moves forward again.
                        isAdd = true;
                        index = 0;
                    }
                    if (isAdd) {
                        // Moving forward, the lamp just left (index-1) has the opposite parity and
                        // is restored to its normal image. Example: at index 4, lamp 3 returns to
                        // hotwind_huang and lamp 4 shows hotwind_hong_selected.
                        if (index % 2 == 0) {
                            if (index > 0) {
                                topAndRightImageViews.get(index-1).setImageResource(R.drawable.hotwind_huang);
                                leftAndBottomImageViews.get(index-1).setImageResource(R.drawable.hotwind_huang);
                            }
                            topAndRightImageViews.get(index).setImageResource(R.drawable.hotwind_hong_selected);
                            leftAndBottomImageViews.get(index).setImageResource(R.drawable.hotwind_hong_selected);
                        }else {
                            // An odd index is at least 1, so index-1 is never negative here.
                            topAndRightImageViews.get(index-1).setImageResource(R.drawable.hotwind_hong);
                            leftAndBottomImageViews.get(index-1).setImageResource(R.drawable.hotwind_hong);
                            topAndRightImageViews.get(index).setImageResource(R.drawable.hotwind_huang_selected);
                            leftAndBottomImageViews.get(index).setImageResource(R.drawable.hotwind_huang_selected);
                        }
                    }else {
                        if (index % 2 == 0) {
                            // Moving back, the lamp just left is index+1. For an even index this
                            // is at most 13, since index is at most 12 here.
                            topAndRightImageViews.get(index+1).setImageResource(R.drawable.hotwind_huang);
                            leftAndBottomImageViews.get(index+1).setImageResource(R.drawable.hotwind_huang);
                            topAndRightImageViews.get(index).setImageResource(R.drawable.hotwind_hong_selected);
                            leftAndBottomImageViews.get(index).setImageResource(R.drawable.hotwind_hong_selected);
                        }else {
                            // At 13, index+1 would be 14, past the end of both lists. Instead lamp
                            // 13 is written and then re-marked selected in the same step, so it
                            // stays lit for this extra step.
                            if (index < 13) {
                                topAndRightImageViews.get(index+1).setImageResource(R.drawable.hotwind_hong);
                                leftAndBottomImageViews.get(index+1).setImageResource(R.drawable.hotwind_hong);
                            }else {
                                topAndRightImageViews.get(index).setImageResource(R.drawable.hotwind_hong);
                                leftAndBottomImageViews.get(index).setImageResource(R.drawable.hotwind_hong);
                            }
                            topAndRightImageViews.get(index).setImageResource(R.drawable.hotwind_huang_selected);
                            leftAndBottomImageViews.get(index).setImageResource(R.drawable.hotwind_huang_selected);
                        }
                    }
                    // The index moves after drawing, so the next message lights the neighbour in
                    // the current direction.
                    if (isAdd) {
                        index++;
                    }else {
                        index--;
                    }
                    break;
                case MSG_TYPE_INIT:
                    // Resets only the position; the direction flag and the lamp images are left as
                    // they are.
                    index = 0;
                    break;

                default:
                    break;
            }
        };
    };
}
