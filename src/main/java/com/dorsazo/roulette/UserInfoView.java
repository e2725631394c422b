/*
 * Shows player details over the game screen as three children of a FrameLayout, each placed by
 * margins: an icon, a name and a countdown. The constructor sets text sizes from the shorter
 * screen side and hides the icon and the countdown. Callers then place each child and fill it
 * through the setters, which work in any order.
 */
package com.dorsazo.roulette;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Layer over the wheel: the player's icon and name at the places the start data gives, and the
 * last seconds of the idle countdown.
 */
public class UserInfoView extends FrameLayout {

    private ImageView mIconView;
    private TextView mNameView;
    private TextView mTimeOutView;

    public UserInfoView(Context context, int screenWidth, int screenHeight) {
        super(context);
        // Text sizes follow the shorter screen side: 24 and 48 px on 1080, 16 and 32 on 720.
        int shortSide = Math.min(screenWidth, screenHeight);

        mIconView = new ImageView(context);
        mIconView.setScaleType(ImageView.ScaleType.FIT_XY);
        mIconView.setVisibility(INVISIBLE);
        // Starts with no size; setUserICON(x, y, width, height) later replaces these params with
        // the real box.
        addView(mIconView, new LayoutParams(0, 0));

        mNameView = new TextView(context);
        mNameView.setTextColor(Color.WHITE);
        mNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, shortSide / 45f);
        addView(mNameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mTimeOutView = new TextView(context);
        mTimeOutView.setTextColor(Color.WHITE);
        mTimeOutView.setTextSize(TypedValue.COMPLEX_UNIT_PX, shortSide / 22.5f);
        mTimeOutView.setVisibility(INVISIBLE);
        addView(mTimeOutView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setUserICON(Bitmap bitmap) {
        mIconView.setImageBitmap(bitmap);
        // A null bitmap hides the view instead of leaving an empty box.
        mIconView.setVisibility(bitmap != null ? VISIBLE : INVISIBLE);
    }

    public void setUserICON(int x, int y, int width, int height) {
        // Positions are top-left margins, because a FrameLayout child without gravity sits in the
        // top-left corner. Each call builds new params, so no earlier size or margin carries over.
        LayoutParams lp = new LayoutParams(width, height);
        lp.leftMargin = x;
        lp.topMargin = y;
        mIconView.setLayoutParams(lp);
    }

    public void setUserName(int x, int y, String name) {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;
        mNameView.setLayoutParams(lp);
        mNameView.setText(name);
    }

    public void setTimeOutPoint(float x, float y) {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The cast truncates toward zero, so x = 10.9 gives a 10-pixel margin.
        lp.leftMargin = (int) x;
        lp.topMargin = (int) y;
        mTimeOutView.setLayoutParams(lp);
    }

    /**
     * Shows the seconds left; -1 (or any value below 0) hides the countdown.
     */
    public void setTimeOut(int seconds) {
        // Zero still shows "0"; only negative values hide the countdown.
        if (seconds < 0) {
            mTimeOutView.setVisibility(INVISIBLE);
        } else {
            mTimeOutView.setText(String.valueOf(seconds));
            mTimeOutView.setVisibility(VISIBLE);
        }
    }
}
