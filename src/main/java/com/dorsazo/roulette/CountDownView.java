/*
 * Shows a three-step countdown over a half-transparent grey layer that fills the frame. A
 * java.util.Timer ticks on its own thread and only posts message what=1 to the Handler. The
 * Handler runs on the looper of the thread that built the view; it swaps the centred image and
 * decrements index. Once index drops below zero the Handler cancels the timer, hides the view and
 * calls the listener, so the listener must be set before that last tick.
 */
package com.dorsazo.roulette;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorsazo.hotwindgame.R;

import java.util.Timer;
import java.util.TimerTask;

public class CountDownView extends FrameLayout {
    private ImageView backgroundImageView;
    private ImageView countImageView;
    /**
     * Index into countPic of the next image; it starts at the last entry, so the images appear as
     * three, two, first, and a negative index means the next tick finishes the countdown.
     */
    private int index = 2;
    private int[] countPic = {
            R.drawable.first,
            R.drawable.two,
            R.drawable.three
    };

    Timer timer;
    /**
     * Runs on the Timer thread, so it changes no views itself and hands each tick to the Handler.
     */
    TimerTask task = new TimerTask() {
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };
    /**
     * With the 500 ms delay and 1000 ms period, ticks land at 500, 1500 and 2500 ms showing
     * countPic[2], [1] and [0]; the tick at 3500 ms finds index -1 and ends the countdown.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (index < 0) {
                    handler.removeCallbacks(task);
                    timer.cancel();
                    setVisibility(INVISIBLE);
                    if (mCountdownOverlistener != null){
                        mCountdownOverlistener.onCountdownOver();
                    }
                } else {
                    countImageView.setBackgroundResource(countPic[index]);
                    index--;
                }
            }
            super.handleMessage(msg);
        }
    };

    public CountDownView(Context context) {
        super(context);
        init(context);
    }

    /**
     * The grey layer is added first and the count image second, so the count draws on top and
     * stays centred by its gravity.
     */
    private void init(Context context) {
        backgroundImageView = new ImageView(context);
        backgroundImageView.setBackgroundColor(0xFF888888);
        backgroundImageView.setAlpha(0.5f);
        addView(backgroundImageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        countImageView = new ImageView(context);
        addView(countImageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    public void startCountdown() {
        // First image after 500 ms, then one per second. Call this only once per instance: a
        // second call throws IllegalStateException because the TimerTask is already scheduled.
        timer = new Timer();
        timer.schedule(task, 500, 1000);
    }

    /**
     * Called once, from the Handler, when the countdown ends; it may stay null.
     */
    CountdownOverlistener mCountdownOverlistener;
    
    public void setCountdownOverlistener(CountdownOverlistener countdownOverlistener) {
        mCountdownOverlistener = countdownOverlistener;
    }

    interface CountdownOverlistener {
        void onCountdownOver();
    }
}
