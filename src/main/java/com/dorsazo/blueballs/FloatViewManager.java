package com.dorsazo.blueballs;

import android.content.Context;

import com.dorsazo.roulette.GameApplication;

/**
 * Process-wide holder of one FloatView; the first caller's application context and GameApplication's screen
 * size at that moment fix the view for good.
 */
public class FloatViewManager {
    private static FloatViewManager floatViewManager;
    private FloatView floatView;

    private FloatViewManager(Context context, int width, int height) {
        floatView = null;
        floatView = new FloatView(context, width, height);
    }

    public static FloatViewManager getInstance(Context context) {
        // Unlocked fast path; the lock only guards first creation.
        if (floatViewManager != null) {
            return floatViewManager;
        }

        synchronized (FloatViewManager.class) {
            if (floatViewManager == null) {
                // Later calls ignore their context argument.
                floatViewManager = new FloatViewManager(context.getApplicationContext(), GameApplication.screenWidth, GameApplication.screenHeight);
            }
        }

        return floatViewManager;
    }

    public void show() {
        floatView.show();
    }

    public void destory() {
        floatView.destory();
    }
}
