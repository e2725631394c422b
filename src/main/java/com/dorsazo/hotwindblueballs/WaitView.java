/*
 * A frame that fills itself with the inflated ballwait layout; the size values it stores do not
 * change that layout.
 */
package com.dorsazo.hotwindblueballs;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.dorsazo.hotwindgame.R;

public class WaitView extends FrameLayout {
    private View mDefaultView = null;
    private int mScreenWidth;
    private int mScreenHeight;
    final static String TAG = "WaitView";

    /**
     * Uses a default size of 1280x720, with type 0 and no data.
     */
    public WaitView(Context context) {
        this(context, 1280, 720, 0, null);
    }

    /**
     * The type and data arguments are not used, and the width and height are only stored.
     */
    public WaitView(Context context, int screenWidth, int screenHeight, int type, String data) {
        super(context);

        mDefaultView = inflate(context, R.layout.ballwait, null) ;
        addView(mDefaultView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;

    }
}
