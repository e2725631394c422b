/*
 * A full-size container that inflates the ballwait layout as the waiting screen's content.
 */
package com.dorsazo.blueballs;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.dorsazo.roulettegame.R;

public class WaitView extends FrameLayout {
    final static String TAG = "WaitView";
    private View mDefaultView = null;
    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * Defaults to 1280x720, theme 0 and no background image; only the layout and the two sizes are
     * kept.
     */
    public WaitView(final Context context) {
        this(context, 1280, 720, 0, null);
    }

    public WaitView(final Context context, int screenWidth, int  screenHeight, int theme, String bgImage) {
        super(context);
        mDefaultView = inflate(context, R.layout.ballwait, null);
        addView(mDefaultView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
    }
}
