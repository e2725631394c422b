/*
 * Frame that fills itself with the inflated wait layout and stores the width and height it is
 * given; the single-argument constructor passes 1280 by 720.
 */
package com.dorsazo.luckdraw;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.dorsazo.hotwindgame.R;

public class LuckDrawWaitView extends FrameLayout {
    static final String TAG = "WaitView";


    private int mScreenWidth;
    private int mScreenHeight;
    private View mDefaultView = null;

    public LuckDrawWaitView(Context context, int width, int height, int orientation, String bgPath) {
        super(context);

        // Inflated without a root, then added with MATCH_PARENT in both directions so it covers
        // the whole frame.
        mDefaultView = inflate(context, R.layout.wait, null);
        addView(mDefaultView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mScreenWidth = width;
        mScreenHeight = height;

    }

    public LuckDrawWaitView(Context context) {
        this(context, 1280, 720, 0, null);
    }

}
