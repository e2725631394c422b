/*
 * Inflates the floatview layout, adds it to the window manager as a full-screen, non-focusable
 * overlay on show, and removes it on destory. The inflated layout, not this RelativeLayout itself,
 * is what gets attached, so the calls must alternate: the window manager rejects adding the same
 * view twice or removing one it does not hold.
 */
package com.dorsazo.blueballs;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dorsazo.roulettegame.R;

public class FloatView extends RelativeLayout {
    private WindowManager wm;
    private WindowManager.LayoutParams wmParams ;
    private RelativeLayout relativeLayout;
    private int screenWidth;
    private int screenHeight;
    private int dpi;
    public FloatView(Context context, int width, int height) {
        super(context);
        relativeLayout = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.floatview, null);
        wm = (WindowManager)context.getSystemService("window");
        screenWidth = width;
        screenHeight= height;
        wmParams = new WindowManager.LayoutParams();
        wmParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        wmParams.flags = 459048;
        wmParams.format = 1;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Replaces the flags set above, so the window keeps only FLAG_NOT_FOCUSABLE and key input
        // goes to the window behind it.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    public void show() {
        Log.d("Game", "[FloatView] show:");
        wm.addView(relativeLayout, wmParams);
    }

    public void destory() {
        Log.d("Game", "[FloatView] destory:");
        wm.removeView(relativeLayout);
    }

    /**
     * Maps a screen density to a size bucket; for example, 200 falls in the 240 bucket and gives
     * 72.
     */
    private int dpi(int dpi) {
        if (dpi <= 120) {
            return 36;
        } else if (dpi <= 160) {
            return 48;
        } else if (dpi <= 240) {
            return 72;
        } else if (dpi <= 320) {
            return 96;
        } else {
            return 108;
        }
    }
}
