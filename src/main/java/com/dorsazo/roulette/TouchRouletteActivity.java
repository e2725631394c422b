/*
 * Runs one full-screen touch roulette round. onCreate reads the launch intent's JSON into data and
 * Info, snaps the screen size to one of four fixed resolutions, and stacks the game view,
 * countdown, wait view and load-failure overlay, rotated 270 degrees on the listed models when the
 * display status is 1. The game view reports each stage through the StateChangeLinstener
 * callbacks: ready fades the wait view and starts the countdown, the music and the idle counter;
 * the end of the countdown posts a start message carrying the prize result; run, win and over
 * switch sounds, LED state and client messages. An idle counter on mRuntimeHandler ticks once a
 * second and ends the round after mMaxWait seconds unless play starts first. The nested GameClient
 * holds the activity weakly and pauses, resumes or finishes it on proxy events.
 */
package com.dorsazo.roulette;

import android.app.Activity;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.dorsazo.aidl_externaldevice.IExternalDeviceInterface;
import com.dorsazo.bean.Info;
import com.dorsazo.hotwindgame.R;
import com.dorsazo.luckdraw.LuckDrawWaitView;
import com.dorsazo.player.server.DorsazoGameClient;
import com.dorsazo.roulette.utils.JsonParse;
import com.dorsazo.server.client.ImClient;
import com.dorsazo.server.client.ImListener;
import com.pritanor.screen.ScreenManager;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class TouchRouletteActivity extends Activity implements TouchGameView.StateChangeLinstener, CountDownView.CountdownOverlistener {

    static final String TAG = "TouchRouletteActivity";

    /**
     * Keys 1 and 2 index loaded SoundPool samples in mSoundMap; key 4 is not in the map and makes
     * playSound use the looping MediaPlayer instead.
     */
    private static final int SOUND_BIG_WIN_COINS = 1;
    private static final int SOUND_COINS_FLY = 2;
    private static final int SOUND_BACKGROUND_MUSIC = 4;
    /**
     * Stream ID from the last SoundPool.play call, stopped in onPause, onGameWin and
     * GameClient.onPause; -1 until a sample has played.
     */
    private int mSoundStreamID = -1;

    private static final String SERVER_JID = "cloudapi-engine";
    /**
     * LED states sent to the external device service: normal on destroy, working on resume and on
     * run, end on win.
     */
    private static final int LED_NORMAL = 0;
    private static final int LED_WORKING = 1;

    private static final int LED_END = 2;

    /**
     * Placeholder defaults; onCreate overwrites both with the snapped screen size.
     */
    private int mScrenWidth = 1920;
    private int mScrenHeight = 1080;

    /**
     * Built at field initialisation with this activity; connected in onAttachedToWindow.
     */
    private GameClient mGameClient = new GameClient(this);
    private TouchGameView mGTouchGameView;
    private CountDownView mCountDownView;
    private LuckDrawWaitView mWaitView;
    private View imageLoadFailedview;

    private Handler mRuntimeHandler = new Handler();
    /**
     * Idle limit in seconds, replaced from Info in onResume and held at 5 or more; mFreeTime
     * counts the seconds elapsed since the counter last started.
     */
    private int mMaxWait = 20;
    private int mFreeTime = 0;
    // Whether the idle countdown runs; kept across the stop in onPause so onResume starts it again.
    private boolean mOutCounterOn = false;

    /**
     * Inner "data" string of the game_date extra; stays null when the extra is missing or cannot
     * be parsed, and then info stays null too.
     */
    private String data;
    private long mScreenId;

    private MediaPlayer mBackgroundMusic;
    private SoundPool mSoundPool;
    private SparseIntArray mSoundMap;

    /**
     * Message code that handler turns into the start of play.
     */
    private static final int FLAT_START_GAME = 1;
    private String ga_act = null;
    private Info info = null;

    ImClient imClient = null;
    private String model = Build.MODEL;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The proxy service is connected here and disconnected when the activity finishes or is
        // destroyed.
        mGameClient.connectProxyService(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar

        getWindow().getDecorView().setSystemUiVisibility(flags);
        Log.d("lk","[TouchRouletteActivity][onCreate]");
        // game_date must be a JSON object with a string member "data"; a JSONException is printed
        // and leaves data null.
        String game_date = getIntent().getStringExtra("game_date");

        imClient = ImClient.getInstance(TouchRouletteActivity.this);
        Log.d("lk","[TouchRouletteActivity][onCreate] setImListener....");
        imClient.setImListener(imListener, null);

        if (game_date != null) {
            try {
                JSONObject jsonObject = new JSONObject(game_date);
                data = jsonObject.getString("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Log.d("lk","[TouchRouletteActivity] onCreate data:"+data);
        if (data != null) {
            info = JsonParse.parseStartDataByJsonForTouch(data);
        }

        setContentView(R.layout.activity_main);
        GameClient.setDebug(false);

        // Starts from the real screen size, then replaces it with the nearest supported resolution
        // so the views get fixed layouts.
        mScrenWidth = GameApplication.screenWidth;
        mScrenHeight = GameApplication.screenHeight;

        Log.i(TAG, "####### ----mScrenWidth:" + mScrenWidth + "---mScrenHeight:" + mScrenHeight);
        // Landscape snaps by width to 1920x1080 or 1280x720, and a tie goes to 1280. Example:
        // width 1366 gives |1366-1920|=554 and |1366-1280|=86, so 1280x720.
        if (mScrenWidth > mScrenHeight) { // width>height
            int save1 = Math.abs(mScrenWidth - 1920);
            int save2 = Math.abs(mScrenWidth - 1280);
            if (save2 <= save1) {
                mScrenWidth = 1280;
                mScrenHeight = 720;
            } else {
                mScrenWidth = 1920;
                mScrenHeight = 1080;
            }
        } else { // width<height
            // Portrait compares the width with 1080 and 720. Example: width 800 gives 280 against
            // 80, so 720x1280.
            int save1 = Math.abs(mScrenWidth - 1080);
            int save2 = Math.abs(mScrenWidth - 720);
            if (save2 <= save1) {
                mScrenWidth = 720;
                mScrenHeight = 1280;
            } else {
                mScrenWidth = 1080;
                mScrenHeight = 1920;
            }
        }

        // 90 is passed to the views as is, but only 270 triggers the rotation and the swapped
        // layout sizes below.
        int degree = 90;
        if ((TextUtils.equals(model, "dorsazo-jk3188-a")
                || TextUtils.equals(model, "dorsazo-jk3288-a")
                || TextUtils.equals(model, "dorsazo-jk3288-c"))
                && ScreenManager.getInstance(this).getDisplayInfo().getStatus() == 1) {
            degree = 270;
        }

        String mCacheGameActivity = null;

        Log.i(TAG, "####### " + mCacheGameActivity);

        mWaitView = new LuckDrawWaitView(this, mScrenWidth, mScrenHeight, degree,
                mCacheGameActivity);
        // Rotating 270 degrees about the top-left corner swings the view above the origin; moving
        // it down by mScrenHeight brings it back. Example: a view 1080 wide and 1920 tall then
        // covers 1920x1080.
        if (degree == 270) {
            mWaitView.setPivotX(0);
            mWaitView.setPivotY(0);
            mWaitView.setRotation(degree);
            mWaitView.setTranslationY(mScrenHeight);
        }

        imageLoadFailedview = LayoutInflater.from(this).inflate(
                R.layout.loadtext, null);
        if (degree == 270) {
            imageLoadFailedview.setPivotX(0);
            imageLoadFailedview.setPivotY(0);
            imageLoadFailedview.setRotation(degree);
            imageLoadFailedview.setTranslationY(mScrenHeight);
        }
        // Opaque black so the failure text hides the game; it stays GONE until onGameLoadFailed.
        imageLoadFailedview.setBackgroundColor(Color.argb(255, 0, 0, 0));
        imageLoadFailedview.setVisibility(View.GONE);

        mGTouchGameView = new TouchGameView(this, mScrenWidth, mScrenHeight,
                degree);
        mGTouchGameView.setStateChangeLinstener(this);

        if (degree == 270) {
            mGTouchGameView.setPivotX(0);
            mGTouchGameView.setPivotY(0);
            mGTouchGameView.setRotation(degree);
            mGTouchGameView.setTranslationY(mScrenHeight);
        }

        mCountDownView = new CountDownView(this);
        mCountDownView.setCountdownOverlistener(this);

        if (degree == 270) {
            mCountDownView.setPivotX(0);
            mCountDownView.setPivotY(0);
            mCountDownView.setRotation(degree);
            mCountDownView.setTranslationY(mScrenHeight);
        }

        // Views added later draw on top, so the failure overlay covers the wait view, which covers
        // the countdown and the game view. For 270, width and height are swapped so the rotated
        // view fills the screen.
        addContentView(mGTouchGameView,
                degree == 270 ? new FrameLayout.LayoutParams(mScrenHeight, mScrenWidth)
                        : new FrameLayout.LayoutParams(mScrenWidth, mScrenHeight));

        addContentView(mCountDownView,
                degree == 270 ? new FrameLayout.LayoutParams(mScrenHeight, mScrenWidth)
                        : new FrameLayout.LayoutParams(mScrenWidth, mScrenHeight));

        addContentView(mWaitView,
                degree == 270 ? new FrameLayout.LayoutParams(mScrenHeight, mScrenWidth)
                        : new FrameLayout.LayoutParams(mScrenWidth, mScrenHeight));

        addContentView(imageLoadFailedview,
                degree == 270 ? new FrameLayout.LayoutParams(mScrenHeight, mScrenWidth)
                        : new FrameLayout.LayoutParams(mScrenWidth, mScrenHeight));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume sets the LED to working and creates any sound player that is still null.
        setLedState(LED_WORKING);
        initSound();

        mScreenId = ScreenManager.getInstance(this).getScreenInfo().id;
        Log.i(TAG, "####### mScreenId:" + mScreenId + "----mScrenWidth:"
                + mScrenWidth + "---mScrenHeight:" + mScrenHeight);

        // With data present, the idle count restarts from zero and the limit is read from Info.
        // Example: "3" parses to 3, which is then raised to the minimum of 5.
        if (!TextUtils.isEmpty(data)) {
            mFreeTime = 0;
            String parameter = info.getmMaxWait();
            if (parameter != null) {
                mMaxWait = Integer.valueOf(parameter);
            }
            if (mMaxWait < 5) {
                mMaxWait = 5;
            }
        }

        // The game view receives data even when it is null.
        mGTouchGameView.setData(data);
        // Restarts the idle counter only if it was running when onPause stopped it.
        if (mOutCounterOn) {
            startOutCounter();
        }

    }


    private void sendMessage(String msg) {
        try {
            imClient.sendMessage(SERVER_JID, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // stopOutCounter also resets mFreeTime, so after a resume the idle count starts again from
        // zero.
        boolean counting = mOutCounterOn;
        stopOutCounter();
        mOutCounterOn = counting;
        mGTouchGameView.gamePause();

        if (mBackgroundMusic != null) {
            mBackgroundMusic.pause();
        }
        if (mSoundPool != null) {
            mSoundPool.stop(mSoundStreamID);
        }
        // A finishing activity disconnects and frees its resources here, ahead of onDestroy.
        if (isFinishing()) {
            mGameClient.disconnectProxyService(this);
            release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Returns the LED to normal before the proxy is disconnected and resources are freed.
        setLedState(LED_NORMAL);
        mGameClient.disconnectProxyService(this);
        release();
    }

    @Override
    public void onGameReady() {

        if (mWaitView != null) {
            mWaitView.setVisibility(View.INVISIBLE);
            mWaitView.startAnimation(AnimationUtils.loadAnimation(this,
                    android.R.anim.fade_out));
        }

        // From here the countdown, the looping music and the idle counter run together until
        // onCountdownOver starts play.
        mCountDownView.startCountdown();

        playSound(SOUND_BACKGROUND_MUSIC);

        startOutCounter();

    }

    @Override
    public void onGameRun() {
        // The music is stopped and released for good; GameClient.onResume skips the null player,
        // and only a later onResume through initSound creates a new one.
        if (mBackgroundMusic != null) {
            mBackgroundMusic.stop();
            mBackgroundMusic.release();
            mBackgroundMusic = null;
        }

        setLedState(LED_WORKING);

        // The coin-fly sound's stream ID is kept so onGameWin can stop it.
        playSound(SOUND_COINS_FLY);
        Log.d(TAG, "onGameRun++++++++SOUND_COINS_FLY");
    }

    @Override
    public void onGameWin() {
        // Stops the coin-fly stream before the big-win sample replaces it in mSoundStreamID.
        mSoundPool.stop(mSoundStreamID);

        setLedState(LED_END);

        playSound(SOUND_BIG_WIN_COINS);
        // Tells the game client to prepare the next round with no delay.
        mGameClient.sendReadyPrepareNextDelay(0);
        Log.d(TAG, "onGameWin++++++++SOUND_BIG_WIN_COINS");

    }

    int mCount = 0;

    @Override
    public void onGameEnd(String playId, int coins) {
        // Keeps the coin count reported at the end of the round.
        mCount = coins;
        TextUtils.isEmpty(playId);
    }

    @Override
    public void onGameConnect() {
        // A connect event starts the idle counter.
        startOutCounter();
    }

    @Override
    public void onGameOver() {
        // Reached from the game view or from the idle task when time runs out; reports the end of
        // play before closing.
        mGameClient.sendPlayEndDelay(0);
        finish();
    }

    @Override
    public void onGameLoadFailed() {
        if (imageLoadFailedview != null) {
            imageLoadFailedview.setVisibility(View.VISIBLE);
        }
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                imageLoadFailedview.setVisibility(View.GONE);
            }
        }, 1000 * 5);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 as the enter animation and a fade-out as the exit animation fades this
        // activity out when it closes.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    private void initSound() {
        // Only players that are null are created, so repeated resumes reuse existing ones.
        if (mBackgroundMusic == null) {
            mBackgroundMusic = MediaPlayer.create(this, com.dorsazo.roulettegame.R.raw.game_classic_bg);
            mBackgroundMusic.setLooping(true);
            Log.e(TAG, "mBackgroundMusic: in activity:" + this + mBackgroundMusic);
        }
        if (mSoundPool == null) {
            // Up to 2 streams play at once on the music stream; the map links keys 1 and 2 to the
            // sample IDs that load returns.
            mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);

            mSoundMap = new SparseIntArray();
            mSoundMap.put(SOUND_BIG_WIN_COINS, mSoundPool.load(this,
                    com.dorsazo.roulettegame.R.raw.game_big_win_coins, 1));
            mSoundMap.put(SOUND_COINS_FLY, mSoundPool.load(this,
                    com.dorsazo.roulettegame.R.raw.game_coins_fly, 1));
        }
    }

    private void playSound(int soundID) {
        // Samples play at full volume on both channels, priority 0, no loop and normal rate. Any
        // exception, such as a null player, is printed and the sound is skipped.
        try {
            if (SOUND_BACKGROUND_MUSIC == soundID) {
                Log.e(TAG, "mBackgroundMusic start:" + mBackgroundMusic + " in activity:" + this);
                mBackgroundMusic.start();
            } else {
                mSoundStreamID = mSoundPool.play(mSoundMap.get(soundID), 1, 1,
                        0, 0, 1f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the pending idle tick, frees the game view and both players, and nulls each field so
     * a second call does nothing.
     */
    private void release() {
        Log.i(TAG, "### call release ### in activity:");
        if (mRuntimeHandler != null) {
            mRuntimeHandler.removeCallbacks(mRuntimeTask);
            mRuntimeHandler = null;
        }

        if (mGTouchGameView != null) {
            mGTouchGameView.release();
            mGTouchGameView = null;
        }

        if (mBackgroundMusic != null) {
            mBackgroundMusic.release();
            mBackgroundMusic = null;
        }
        if (mSoundPool != null) {
            mSoundPool.stop(1);
            mSoundPool.release();
            mSoundPool = null;
        }

    }

    /**
     * One tick per second. With mMaxWait 20: tick 15 leaves 5 and the view shows the timeout;
     * ticks 18 and 19 leave 2 and 1 and ask the client to prepare the next round; tick 20 leaves 0
     * and ends the game. run is never cleared, so the task reposts itself until it ends the game
     * or is removed.
     */
    private final Runnable mRuntimeTask = new Runnable() {
        private boolean run = true;

        @Override
        public void run() {
            mFreeTime++;
            int check = mMaxWait - mFreeTime;

            if (check <= 0) {
                onGameOver();
            } else {
                if (check <= 5) {
                    mGTouchGameView.setTimeOut(check);
                }
                if (check <= 2) {
                    mGameClient.sendReadyPrepareNextDelay(0);
                }
                if (run) {
                    mRuntimeHandler.postDelayed(this, 1000);
                }
            }
        }
    };

    private void startOutCounter() {
        mOutCounterOn = true;
        // -1 clears any timeout the view shows; the first tick comes one second later.
        mGTouchGameView.setTimeOut(-1);
        mRuntimeHandler.postDelayed(mRuntimeTask, 1000);
    }

    public void stopOutCounter() {
        // Resets the elapsed seconds and removes any pending tick, so the next start counts the
        // full mMaxWait again.
        mOutCounterOn = false;
        mFreeTime = 0;
        mGTouchGameView.setTimeOut(-1);
        mRuntimeHandler.removeCallbacks(mRuntimeTask);
    }

    /**
     * The weak reference keeps the client from holding the activity alive; each callback returns
     * early once the activity has been collected.
     */
    private static class GameClient extends DorsazoGameClient {
        private WeakReference<TouchRouletteActivity> mHostActivity;

        public GameClient(TouchRouletteActivity hostActivity) {
            mHostActivity = new WeakReference<TouchRouletteActivity>(
                    hostActivity);
        }

        @Override
        protected void onStop() {
            TouchRouletteActivity hostActivity = mHostActivity.get();
            if (hostActivity == null) {
                return;
            }
            // A stop from the proxy closes the activity, which fades out through finish.
            hostActivity.finish();
        }

        @Override
        protected void onPause() {
            TouchRouletteActivity hostActivity = mHostActivity.get();
            if (hostActivity == null) {
                return;
            }
            // Pauses the music and stops the last sample, as the activity's own onPause does.
            if (hostActivity.mBackgroundMusic != null) {
                hostActivity.mBackgroundMusic.pause();
            }
            if (hostActivity.mSoundPool != null) {
                hostActivity.mSoundPool.stop(hostActivity.mSoundStreamID);
            }
        }

        @Override
        protected void onResume() {
            TouchRouletteActivity hostActivity = mHostActivity.get();
            if (hostActivity == null) {
                return;
            }
            // Restarts the music only if it still exists and is not already playing.
            if (hostActivity.mBackgroundMusic != null
                    && !(hostActivity.mBackgroundMusic.isPlaying())) {
                hostActivity.mBackgroundMusic.start();
            }
        }

        @Override
        public void onStart(StartParams params) {
        }

        @Override
        protected void onReceiveImMessage(String from, String msg) {
            TouchRouletteActivity hostActivity = mHostActivity.get();
            if (hostActivity == null) {
                return;
            }
        }

        @Override
        protected void onPlayerCrash() {
            // 游戏崩溃
            TouchRouletteActivity hostActivity = mHostActivity.get();
            if (hostActivity == null) {
                return;
            }
            hostActivity.finish();
        }
    }

    @Override
    public void onCountdownOver() {
        Message message = new Message();
        message.what = FLAT_START_GAME;
        message.arg1 = info.getPrize_result();
        handler.sendMessage(message);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FLAT_START_GAME:
                    // Ignores the message if play has already started. The idle counter stops
                    // first so the timeout cannot end the round during play.
                    if (!mGTouchGameView.isStartGame()) {
                        stopOutCounter();
                        mGTouchGameView.gamePlay(msg.arg1);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each callback only logs; no message changes the game.
     */
    private ImListener imListener = new ImListener() {
        @Override
        public void onConnect() {
            Log.d("lk", "[TouchRouletteActivity][onReceiveMessage]" + " onConnect : ");
        }

        @Override
        public void onDisconnect() {
        }

        @Override
        public void onReceiveMessage(String from, String msg) {
            Log.d("lk", "[TouchRouletteActivity][onReceiveMessage]" + " message : " + msg);
        }

        @Override
        public void onImStatusChange(String paramString1, String paramString2) {
            Log.d("lk", "[TouchRouletteActivity][onReceiveMessage]" + " onImStatusChange : "+"oldStatus:  "+paramString1+"  newStatus : "+paramString2);
        }
    };

    private void setLedState(int state) {
        // Uses the service held in GameApplication; when it is null the call does nothing, and a
        // RemoteException is printed.
        IExternalDeviceInterface service = GameApplication.mService;
        Log.d(TAG, "[setLedState] mService:"+ service);
        if (service != null) {
            try {
                service.setLedState(state);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

}
