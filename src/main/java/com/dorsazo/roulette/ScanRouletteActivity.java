/*
 * Starts from a Params parcel whose start message is parsed into an Info, then either hands the
 * parcel to another game activity or builds a screen with three stacked layers: the game view, a
 * wait view and a load-failed overlay. The GameView reports its progress through
 * StateChangeLinstener callbacks, and these drive the sounds, the external LED state and the JSON
 * ready, result and end messages sent over the IM client. Incoming "dsg_event" IM messages go
 * through a Handler that starts a play only while the game is not already started. An idle
 * countdown ticks once a second and ends the game when mMaxWait seconds pass with no play. A
 * nested client holds a weak reference to the activity and relays stop, pause, resume and crash
 * events from the player service.
 */
package com.dorsazo.roulette;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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
import com.dorsazo.player.server.Params;
import com.dorsazo.player.server.PlayerConstans;
import com.dorsazo.roulette.utils.JsonParse;
import com.dorsazo.server.client.ImClient;
import com.dorsazo.server.client.ImListener;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives GameView state changes as its StateChangeLinstener, which was set in onCreate.
 */
public class ScanRouletteActivity extends Activity implements GameView.StateChangeLinstener {

    public GameView mGameView;
    private View imageLoadFailedview;

    private SoundPool mSoundPool;
    private MediaPlayer mBackgroundMusic;

    private SparseIntArray mSoundMap;
    /**
     * Stream id returned by the last SoundPool.play call, used to stop that effect later. It is -1
     * until the first effect plays.
     */
    private int mSoundStreamID = -1;

    /**
     * These are keys into mSoundMap. SOUND_BACKGROUND_MUSIC is never put in the map, because
     * playSound routes it to the MediaPlayer instead.
     */
    private static final int SOUND_BIG_WIN_COINS = 1;
    private static final int SOUND_COINS_FLY = 2;
    private static final int SOUND_BACKGROUND_MUSIC = 4;

    /**
     * LED states passed to the external device service through setLedState.
     */
    private static final int LED_NORMAL = 0;
    private static final int LED_WORKING = 1;
    private static final int LED_END = 2;
    /**
     * The Message.what value handler uses for a play request that arrived over IM. The message's
     * arg1 carries the play parameter.
     */
    private static final int FLAT_START_GAME = 1;

    private LuckDrawWaitView mWaitView;
    private Params mParams;
    private long mScreenId;
    private String data;
    private String receivedGid = null;
    private String receivedSid = null;

    /**
     * Defaults that onCreate replaces with one of the supported design resolutions.
     */
    private int mScrenWidth = 1920;
    private int mScrenHeight = 1080;

    private GameClient mGameClient = new GameClient(this);
    private static final String SERVER_JID = "cloudapi-engine";
    private Handler mRuntimeHandler = new Handler();
    /**
     * Idle seconds allowed before the game is ended. onResume replaces this from the start data
     * and raises it to at least 5.
     */
    private int mMaxWait = 20;
    /**
     * Seconds counted by mRuntimeTask since the countdown was last stopped.
     */
    private int mFreeTime = 0;
    // Whether the idle countdown runs; kept across the stop in onPause so onResume starts it again.
    private boolean mOutCounterOn = false;
    private String ga_act = null;
    private String g_mod = null;
    private Info info = null;
    ImClient imClient = null;
    /**
     * countId from the last onGameEnd, reused by onGameOver in the end message.
     */
    int mCount = 0;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with disconnectProxyService, which is called in onPause when finishing and again
        // in onDestroy.
        mGameClient.connectProxyService(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Log.d(GameApplication.TAG, "[ScanRouletteActivity][onCreate]");

        Intent intent = this.getIntent();
        // The Params parcelable needs this class loader to be unmarshalled from the extras.
        intent.setExtrasClassLoader(PlayerConstans.class.getClassLoader());
        mParams = intent.getParcelableExtra("params");
        imClient = ImClient.getInstance(this);
        imClient.setImListener(imListener, null);
        // With no params there is nothing to play, so it reports the end to the player service at
        // once and closes.
        if (mParams == null) {
            mGameClient.sendPlayEndDelay(0L);
            finish();
            return;
        } else {
            data = mParams.startImMessage;
            Log.d(GameApplication.TAG, "[[ScanRouletteActivity][onCreate]data:" + data);
            // The two accepted prefixes decide how much of the message to strip before the JSON.
            // For the first, the first 25 characters (the 14-character marker included) and the
            // last 2 are dropped. For "##json##:" the 9 prefix characters and the last 2 are
            // dropped. Any other prefix leaves info null.
            if(data.startsWith("[@ds_control@]")) {
                info = JsonParse.parseStartDataByJson(data.substring(25, data.length() - 2));
            } else if(data.startsWith("##json##:")) {
                info = JsonParse.parseStartDataByJson(data.substring(9, data.length() - 2));
            }
            // A message that could not be parsed ends the session the same way as missing params.
            if (info == null) {
                mGameClient.sendPlayEndDelay(0L);
                finish();
                return;
            }

            ga_act = info.getGa_act();
            g_mod = info.getG_mod();

            String shake_hotwind = "shake";
            // Routing order matters: hotwind+shake is checked first, because the plain shake test
            // below would also match it. Each branch passes mParams on and finishes this activity
            // before any view is built.
            if (TextUtils.equals(g_mod,"hotwind") && TextUtils.equals(ga_act,shake_hotwind)) {
                Log.d(GameApplication.TAG, "[ScanRouletteActivity][onCreate] ga_act shake_hotwind_1:");
                Intent intent1 = new Intent();
                intent1.setClass(this, com.dorsazo.hotwindblueballs.WaitActivity.class);
                intent1.putExtra("params", mParams);
                this.startActivity(intent1);
                finish();
                return;
            }

            String ga_type_shake = "shake";
            Log.d(GameApplication.TAG, "[ScanRouletteActivity][onCreate]ga_act:" + ga_act);
            if (TextUtils.equals(ga_act,ga_type_shake)) {
                Intent intent1 = new Intent();
                intent1.setClass(this, com.dorsazo.blueballs.WaitActivity.class);
                intent1.putExtra("params", mParams);
                this.startActivity(intent1);
                finish();
                return;
            } else {
                int g_t = info.getG_t();
                // Only when ga_act is not shake does g_t pick a different activity. Values other
                // than 1008 and 1014 fall through to the roulette game below.
                if (g_t == 1008) {
                    Log.d(GameApplication.TAG, "[ScanRouletteActivity][onCreate] g_t == 1008:");
                    Intent intent1 = new Intent();
                    intent1.setClass(this, com.dorsazo.luckdraw.LuckDrawActivity.class);
                    intent1.putExtra("params", mParams);
                    this.startActivity(intent1);
                    finish();
                    return;
                } else if (g_t == 1014) {
                    Log.d(GameApplication.TAG, "[ScanRouletteActivity][onCreate] g_t == 1014:");
                    Intent intent1 = new Intent();
                    intent1.setClass(this, com.dorsazo.hotwindluckdraw.HotWindLuckDrawActivity.class);
                    intent1.putExtra("params", mParams);
                    this.startActivity(intent1);
                    finish();
                    return;
                }
            }

        }

        setContentView(R.layout.activity_main);

        GameClient.setDebug(false);
        mScrenWidth = GameApplication.screenWidth;
        mScrenHeight = GameApplication.screenHeight;

        Log.i(GameApplication.TAG, "[ScanRouletteActivity][onCreate] ####### ----mScrenWidth:" + mScrenWidth + "---mScrenHeight:" + mScrenHeight);

        // Snaps the reported size to the nearest supported layout, with ties going to the smaller
        // one. Example: a landscape width of 1366 is 86 from 1280 and 554 from 1920, so it becomes
        // 1280x720. A portrait width of 800 becomes 720x1280.
        if (mScrenWidth > mScrenHeight) {
            if (Math.abs(1280 - mScrenWidth) > Math.abs(1920 - mScrenWidth)) {
                mScrenWidth = 1920;
                mScrenHeight = 1080;
            } else {
                mScrenWidth = 1280;
                mScrenHeight = 720;
            }
        } else {
            if (Math.abs(720 - mScrenWidth) > Math.abs(1080 - mScrenWidth)) {
                mScrenWidth = 1080;
                mScrenHeight = 1920;
            } else {
                mScrenWidth = 720;
                mScrenHeight = 1280;
            }
        }
        //此型号直接使用上层传递进来的宽和高
        if (Build.MODEL.endsWith("Hi3751V811")) {
            mScrenWidth = GameApplication.screenWidth;
            mScrenHeight = GameApplication.screenHeight;
        }

        int rotation = 90;
        String url = null;
        if (mParams != null) {
            rotation = mParams.rotation;
            url = mParams.launcherThumbUrl;

            Log.i(GameApplication.TAG, "[ScanRouletteActivity][onCreate]####### mParams.rotation:" + mParams.rotation + "----:mParams.launcherThumbUrl:" + mParams.launcherThumbUrl);
        } else {
            finish();
        }
        Log.i(GameApplication.TAG, "[ScanRouletteActivity][onCreate]####### " + url);

        mWaitView = new LuckDrawWaitView(this, mScrenWidth, mScrenHeight, rotation, url);

        // For 270 the view is rotated about its top-left corner, which puts it above the screen,
        // and is then shifted down by mScrenHeight. Its layout is mScrenHeight wide and
        // mScrenWidth tall, so after the rotation it covers exactly mScrenWidth x mScrenHeight.
        if (rotation == 270) {
            mWaitView.setPivotX(0);
            mWaitView.setPivotY(0);
            mWaitView.setRotation(rotation);
            mWaitView.setTranslationY(mScrenHeight);
        }


        imageLoadFailedview = LayoutInflater.from(this).inflate(R.layout.loadtext, null);

        if (rotation == 270) {
            imageLoadFailedview.setPivotX(0);
            imageLoadFailedview.setPivotY(0);
            imageLoadFailedview.setRotation(rotation);
            imageLoadFailedview.setTranslationY(mScrenHeight);
        }
        // Opaque black so it hides the game completely while shown. It stays GONE until
        // onGameLoadFailed.
        imageLoadFailedview.setBackgroundColor(Color.argb(255, 0, 0, 0));
        imageLoadFailedview.setVisibility(View.GONE);

        mGameView = new GameView(this, mScrenWidth, mScrenHeight, rotation);
        mGameView.setStateChangeLinstener(this);
        if (rotation == 270) {
            mGameView.setPivotX(0);
            mGameView.setPivotY(0);
            mGameView.setRotation(rotation);
            mGameView.setTranslationY(mScrenHeight);
        }

        // Adding order sets the stacking: the wait view covers the game view, and the load-failed
        // overlay sits above both. Width and height are swapped for 270 to match the rotation set
        // above.
        addContentView(mGameView, rotation == 270 ? new FrameLayout.LayoutParams(mScrenHeight, mScrenWidth) : new FrameLayout.LayoutParams(mScrenWidth, mScrenHeight));
        addContentView(mWaitView, rotation == 270 ? new FrameLayout.LayoutParams(mScrenHeight, mScrenWidth) : new FrameLayout.LayoutParams(mScrenWidth, mScrenHeight));
        addContentView(imageLoadFailedview, rotation == 270 ? new FrameLayout.LayoutParams(mScrenHeight, mScrenWidth) : new FrameLayout.LayoutParams(mScrenWidth, mScrenHeight));

    }
    private ImListener imListener = new ImListener() {


        @Override
        public void onConnect() {
            Log.d("lk", "[ScanRouletteActivity][ImListener] onConnect : ");
        }

        @Override
        public void onDisconnect() {

        }

        @Override
        public void onImStatusChange(String oldStatus, String newStatus) {
            Log.d("lk", "[ScanRouletteActivity][ImListener] onImStatusChange : oldStatus:  " + oldStatus + "  newStatus : " + newStatus);
        }

        // Only messages whose "cmd" is "dsg_event" are acted on. The first value from the service
        // data is parsed as an int play parameter and posted to handler, so that gamePlay runs on
        // the handler's thread rather than the IM callback's thread.
        @Override
        public void onReceiveMessage(String from, String message) {
            Log.d("lk", "[ScanRouletteActivity][ImListener] message : " + message);
            if (message == null) {
                return;
            }

            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(message);
                String cmd = jsonObject.getString("cmd");
                boolean isEqual = TextUtils.equals("dsg_event", cmd);
                if (isEqual) {
                    int paraID = Integer.parseInt((String) JsonParse.parseServiceDataByJson(message).get(0));

                    Message msg = new Message();
                    msg.what = FLAT_START_GAME;
                    msg.arg1 = paraID;
                    handler.sendMessage(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    };
    /**
     * Handler created together with the activity, so play requests run on that thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == FLAT_START_GAME) {
                // Requests that arrive while a game is already started are dropped. The idle
                // countdown is stopped before the play so it cannot end the game mid-spin.
                if (mGameView != null && !mGameView.isStartGame()) {
                    stopOutCounter();
                    mGameView.gamePlay(msg.arg1);
                }

            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        setLedState(LED_WORKING);

        //初始化声音播放器
        initSound();

        if (null != mParams) {
            mScreenId = mParams.screenId;
            Log.i(GameApplication.TAG, "[ScanRouletteActivity][onResume] ####### mScreenId:" + mScreenId + "----mScrenWidth:" + mScrenWidth + "---mScrenHeight:" + mScrenHeight);
            String data = mParams.startImMessage;
            Log.d(GameApplication.TAG, "[ScanRouletteActivity][onResume] [data]:" + data);

            // gid and sid come from the info parsed in onCreate and label every message sent to
            // the server. The idle counter restarts from zero, and a max wait of "3", for example,
            // is raised to 5.
            if (!TextUtils.isEmpty(data)) {
                receivedGid = info.getGid();
                receivedSid = info.getSid();

                mFreeTime = 0;
                String maxWait = info.getmMaxWait();
                if (maxWait != null) {
                    mMaxWait = Integer.valueOf(maxWait);
                }
                if (mMaxWait < 5) {
                    mMaxWait = 5;
                }
            }
            mGameView.setData(data);
            // Restarts the countdown only if it was running when the activity paused.
            if (mOutCounterOn) {
                startOutCounter();
            }
        } else {
            finish();
        }
    }

    /**
     * Sends to the fixed server JID. Any failure is only printed, so a lost message does not stop
     * the game.
     */
    private void sendMessage(String message) {
        try {
            imClient.sendMessage(SERVER_JID, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the device service has not been bound in GameApplication.
     */
    private void setLedState(int ledState) {
        IExternalDeviceInterface mService = GameApplication.mService;
        Log.d(GameApplication.TAG, "[ScanRouletteActivity][onResume] [setLedState] mService:" + mService);
        if (mService != null) {
            try {
                mService.setLedState(ledState);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // stopOutCounter clears mOutCounterOn, so the flag is saved first and put back, which lets
        // onResume know whether to restart the countdown.
        boolean counting = mOutCounterOn;
        stopOutCounter();
        mOutCounterOn = counting;
        mGameView.gamePause();
        if (mBackgroundMusic != null)
            mBackgroundMusic.pause();

        if (mSoundPool != null) {
            mSoundPool.stop(mSoundStreamID);
        }
        // When finishing, resources are released here already. onDestroy calls release again, and
        // each step there checks for null.
        if (isFinishing()) {
            mGameClient.disconnectProxyService(this);
            this.release();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Returns the LED to its idle state when the screen goes away.
        setLedState(LED_NORMAL);
        mGameClient.disconnectProxyService(this);
        this.release();
    }

    /**
     * Runs once the game view is ready. It fades the wait view out, starts the looping background
     * music and the idle countdown, and tells the server the screen is ready.
     */
    @Override
    public void onGameReady() {
        if (mWaitView != null) {
            mWaitView.setVisibility(View.INVISIBLE);
            mWaitView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
        }

        playSound(SOUND_BACKGROUND_MUSIC);

        startOutCounter();

        sendMessage(JsonParse.setReadyJsonData(receivedSid, receivedGid, mScreenId));
    }

    @Override
    public void onGameRun() {
        if (mBackgroundMusic != null) {
            mBackgroundMusic.stop();
            mBackgroundMusic.release();
            mBackgroundMusic = null;
        }
        setLedState(LED_WORKING);
        playSound(SOUND_COINS_FLY);
        Log.d(GameApplication.TAG, "[ScanRouletteActivity][onResume] onGameRun++++++++SOUND_COINS_FLY");
    }

    @Override
    public void onGameWin() {
        // Stops the coins-fly effect started in onGameRun by its stream id.
        mSoundPool.stop(mSoundStreamID);
        // The LED moves to its end state and the win effect replaces the coins-fly stream id. The
        // player service is asked at once to prepare the next round.
        setLedState(LED_END);
        playSound(SOUND_BIG_WIN_COINS);

        mGameClient.sendReadyPrepareNextDelay(0);
        Log.d(GameApplication.TAG, "[ScanRouletteActivity][onResume] onGameWin++++++++SOUND_BIG_WIN_COINS");
    }

    @Override
    public void onGameEnd(String awardsName, int countId) {
        // Stored even when awardsName is empty, because onGameOver sends the count in the end
        // message. A result message goes out only when a prize name is present.
        mCount = countId;
        if (!TextUtils.isEmpty(awardsName)) {
            sendMessage(JsonParse.setResultJsonData(awardsName, countId, receivedGid, receivedSid, mScreenId));
        }
    }

    @Override
    public void onGameConnect() {
        this.startOutCounter();
    }

    @Override
    public void onGameOver() {

        mGameClient.sendPlayEndDelay(0L);

        sendMessage(JsonParse.setEndJsonData(mCount, receivedGid, receivedSid, mScreenId));

        finish();
    }

    @Override
    public void onGameLoadFailed() {
        if (imageLoadFailedview != null) {
            imageLoadFailedview.setVisibility(View.VISIBLE);
        }
        // The overlay is shown for 5000 ms and then hidden again, whether or not the game loads
        // later.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                imageLoadFailedview.setVisibility(View.GONE);
            }
        }, 5000);

    }

    /**
     * Every finish, including the redirects in onCreate, closes with a fade-out and no enter
     * animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    private void initSound() {
        if (mBackgroundMusic == null) {
            mBackgroundMusic = MediaPlayer.create(this, com.dorsazo.roulettegame.R.raw.game_classic_bg);
            mBackgroundMusic.setLooping(true);
            Log.e(GameApplication.TAG, "[ScanRouletteActivity][initSound] mBackgroundMusic: in activity:" + this + "" + mBackgroundMusic);
        }

        if (mSoundPool == null) {
            // The pool plays at most 2 streams at once. mSoundMap maps each sound key to the
            // sample id returned by load.
            mSoundPool = new SoundPool(2, android.media.AudioManager.STREAM_MUSIC, 0);
            mSoundMap = new SparseIntArray();
            mSoundMap.put(SOUND_BIG_WIN_COINS, mSoundPool.load(this, com.dorsazo.roulettegame.R.raw.game_big_win_coins_mp3, 1));
            mSoundMap.put(SOUND_COINS_FLY, mSoundPool.load(this, com.dorsazo.roulettegame.R.raw.game_coins_fly_mp3, 1));
        }
    }

    /**
     * The background key starts the MediaPlayer. Every other key plays its loaded sample once at
     * full volume and records the stream id so onPause, onGameWin and the client can stop it.
     * Failures are only printed.
     */
    private void playSound(int type) {
        try {
            if (SOUND_BACKGROUND_MUSIC == type) {
                   Log.e(GameApplication.TAG, "[ScanRouletteActivity][playSound] mBackgroundMusic start:" + mBackgroundMusic + " in activity:" + this);
                mBackgroundMusic.start();
            } else {
                mSoundStreamID = mSoundPool.play(mSoundMap.get(type), 1, 1, 0, 0, 1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void release() {
        Log.i(GameApplication.TAG, "[ScanRouletteActivity][release] ### call release ### in activity:");

        // Removes any pending countdown tick before the handler reference is dropped, so no tick
        // runs against a released GameView.
        if (null != mRuntimeHandler) {
            mRuntimeHandler.removeCallbacks(mRuntimeTask);
            mRuntimeHandler = null;
        }
        if (null != mGameView) {
            mGameView.release();
            mGameView = null;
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
     * Each tick adds a second to mFreeTime. Example with mMaxWait 20: ticks 1 to 14 only repost
     * themselves. At tick 15 the view shows 5, and at ticks 18 and 19 (wait 2 and 1) the next
     * round is also prepared. Tick 20 reaches 0, calls onGameOver and posts no further tick.
     */
    private final Runnable mRuntimeTask = new Runnable() {
        private boolean run = true;

        public void run() {
            mFreeTime++;
            int wait = mMaxWait - mFreeTime;
            if (wait <= 0) {
                onGameOver();
    	    } else if (wait <= 5) {
                mGameView.setTimeOut(wait);
                if (wait <= 2) {
                    mGameClient.sendReadyPrepareNextDelay(0);
                }
                if (run) {
                    mRuntimeHandler.postDelayed(this, 1000);
                }
            } else {
                if (run) {
                    mRuntimeHandler.postDelayed(this, 1000);
                }
    	    }
    	}
    };

    /**
     * Does not reset mFreeTime; the count restarts from zero only because stopOutCounter clears
     * it. The first tick comes one second after the call.
     */
    private void startOutCounter() {
        mOutCounterOn = true;
        mGameView.setTimeOut(-1);
        mRuntimeHandler.postDelayed(mRuntimeTask, 1000);
    }

    /**
     * Public because handler calls it before a play. It resets both the flag and the elapsed
     * seconds and cancels the pending tick.
     */
    public void stopOutCounter() {
        mOutCounterOn = false;
        mFreeTime = 0;
        mGameView.setTimeOut(-1);
        mRuntimeHandler.removeCallbacks(mRuntimeTask);
    }


    /**
     * Holds the activity weakly so that player-service callbacks do not keep a finished activity
     * in memory. Each callback returns at once if the activity has been collected.
     */
    private static class GameClient extends DorsazoGameClient {
        private WeakReference<ScanRouletteActivity> mHostActivity;

        public GameClient(ScanRouletteActivity activity) {
            mHostActivity = new WeakReference<ScanRouletteActivity>(activity);
        }

        @Override
        protected void onStop() {
            ScanRouletteActivity container = mHostActivity.get();
            if (container == null) {
                return;
            }
            container.finish();
        }

        @Override
        protected void onPause() {
            ScanRouletteActivity container = mHostActivity.get();
            if (container == null) {
                return;
            }
            if (null != container.mBackgroundMusic) {
                container.mBackgroundMusic.pause();
            }

            if (null != container.mSoundPool) {
                container.mSoundPool.stop(container.mSoundStreamID);
            }
        }

        @Override
        protected void onResume() {
            ScanRouletteActivity container = mHostActivity.get();
            if (container == null) {
                return;
            }
            if (container.mBackgroundMusic != null && !container.mBackgroundMusic.isPlaying()) {
                container.mBackgroundMusic.start();
            }
        }

        @Override
        protected void onPlayerCrash() {
            ScanRouletteActivity container = mHostActivity.get();
            if (container == null) {
                return;
            }
            container.finish();
        }

        @Override
        protected void onReceiveImMessage(String from, String body) {
            ScanRouletteActivity container = mHostActivity.get();
            if (container == null) {
                return;
            }

        }

        @Override
        public void onStart(StartParams startParams) { }
    }

}
