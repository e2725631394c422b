/*
 * Hosts a full-screen lucky-draw game: it reads launch Params from the intent, builds a SudokuView
 * and reports game events to a server over IM as JSON. A server IM message with cmd "dsg_event" is
 * passed through the main-thread handler and starts the draw with its event code. The view calls
 * back through GameStateChangeLinstener, and each callback plays sounds and sends ready, result or
 * end messages. A one-second repeating task counts idle seconds and ends the game after mMaxWait.
 * Background music and a two-stream SoundPool are created in onResume and freed on finishing or
 * destroy.
 */
package com.dorsazo.hotwindluckdraw;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.widget.FrameLayout;

import com.dorsazo.hotwindbean.Info;
import com.dorsazo.hotwindgame.R;
import com.dorsazo.player.server.DorsazoGameClient;
import com.dorsazo.player.server.Params;
import com.dorsazo.player.server.PlayerConstans;
import com.dorsazo.server.client.ImClient;
import com.dorsazo.server.client.ImListener;
import com.dorsazo.utils.JsonParse;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HotWindLuckDrawActivity extends Activity implements GameStateChangeLinstener {

    /**
     * Defaults only; onCreate replaces both with the real display metrics before the view is
     * built.
     */
    private int mScrenWidth = 1920;
    private int mScrenHeight = 1080;

    private SudokuView mSudokuView = null;
    private LightView lightView = null;
    private Params mParams;
    private long mScreenId;

    private ImClient imClient = null;
    private static final String SERVER_JID = "cloudapi-engine";

    private int mFreeTime = 0;
    /**
     * Built at field init; its inner class holds this activity weakly, so its callbacks return
     * early once the activity has been collected.
     */
    private HotWindGameClient mGameClient = new HotWindGameClient(this);
    private Handler mRuntimeHandler = new Handler();
    /**
     * Idle seconds allowed before game over; onResume replaces it with Info's value and clamps it
     * to at least 5.
     */
    private int mMaxWait = 30;
    private String receivedGid = null;
    private String receivedSid = null;
    /**
     * Holds the freetime from onGameEnd so onGameOver can put it in the end message.
     */
    private int mCount = 0;

    //音频相关
    private static final int SOUND_BIG_WIN_COINS = 1;
    /**
     * Values 1 and 2 are keys into mSoundMap; 4 selects the looping MediaPlayer instead of the
     * pool.
     */
    private static final int SOUND_COINS_FLY = 2;
    private static final int SOUND_BACKGROUND_MUSIC = 4;

    private MediaPlayer mBackgroundMusic;
    private SoundPool mSoundPool;
    private SparseIntArray mSoundMap;
    
    private Info info = null;
    private String data;
    
    /**
     * Handler message codes: 3 sends the ready message, 1 starts the draw with arg1 as the event
     * code.
     */
    private final int SEND_GAME_READY_MESSAGE = 3;
    private final static int FLAT_START_GAME = 1;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Connected here and disconnected when the activity finishes or is destroyed.
        mGameClient.connectProxyService(this);
    }

    /**
     * Pending handler messages are dropped first, so a delayed ready or start message cannot run
     * after the view and sounds are released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        mGameClient.disconnectProxyService(this);
        release();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        intent.setExtrasClassLoader(PlayerConstans.class.getClassLoader());
        mParams = (Params) intent.getParcelableExtra("params");
        // Without params the player is told the play ended and the activity closes; the return
        // skips building the layout.
        if (mParams == null) {
            mGameClient.sendPlayEndDelay(0);
            finish();
            return;
        }
        // 创建Info对象
        data = mParams.startImMessage;
        // Drops the first 25 and the last 2 characters before parsing. A string shorter than 27
        // characters is not parsed.
        if (data != null && data.length() >= 27)
            info = JsonParse.parseStartDataByJson(data.substring(25, data.length() - 2));
        setContentView(R.layout.hotwind_luckdraw);

        imClient = ImClient.getInstance(this);
        imClient.setImListener(imListener, null);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mScrenWidth = metrics.widthPixels;
        mScrenHeight = metrics.heightPixels;

        // The view fills the screen and reports its game events back to this activity through the
        // listener.
        mSudokuView = new SudokuView(this, mScrenWidth, mScrenHeight);
        mSudokuView.setGameStateChangeLinstener(this);
        this.addContentView(mSudokuView,new FrameLayout.LayoutParams(mScrenWidth, mScrenHeight));

        // Starts the idle countdown at once; onResume restarts it from zero while the draw has not
        // started.
        startOutCounter();
    }

    @Override
    protected void onResume() {
        super.onResume();

        initSound();
        
        if (mParams != null) {
            mScreenId = mParams.screenId;
			Log.i("ContentValues", "####### mScreenId:" + mScreenId + "----mScrenWidth:" + mScrenWidth + "---mScrenHeight:"
                    + mScrenHeight);
			Log.d("ContentValues", "[data]:" + this.data);

            if(!TextUtils.isEmpty(data) && info != null) {
                // 获取gid和sid
                receivedGid = info.getGid();
                receivedSid = info.getSid();
                mFreeTime = 0;

                String wait = this.info.getmMaxWait();

                if(wait != null)
                    mMaxWait = Integer.valueOf(wait);

                // Example: a max wait of "3" becomes 5, so the idle timeout is never shorter than
                // five seconds.
                if (mMaxWait < 5) {
                    mMaxWait = 5;
                }
            }
            
            mSudokuView.setData(data);
            // stopOutCounter resets mFreeTime to 0, so each resume before the draw gets the full
            // mMaxWait; once the draw has started the counter stays stopped.
            if (!mSudokuView.isStartGame()) {
                stopOutCounter();
                startOutCounter();
            }
        } else {
            finish();
        }
        // Three seconds after each resume the handler starts the background music and sends the
        // ready message.
        handler.sendEmptyMessageDelayed(SEND_GAME_READY_MESSAGE, 3000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopOutCounter();

        if (mBackgroundMusic != null) {
            mBackgroundMusic.pause();
        }

        if (mSoundPool != null) {
            mSoundPool.stop(mSoundStreamID);
        }
        
        // Resources are freed here when the activity is really finishing, else in onDestroy. A
        // plain pause keeps them, and initSound skips the objects that already exist.
        if (isFinishing()) {
            mGameClient.disconnectProxyService(this);
            release();
        }
        
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    /**
     * Creates only objects that are missing, so a resume after a plain pause reuses them; map keys
     * 1 and 2 hold the sample IDs returned by load.
     */
    private void initSound() {
       
        if (mBackgroundMusic == null) {
            mBackgroundMusic = MediaPlayer.create(HotWindLuckDrawActivity.this, R.raw.game_classic_bg);

            mBackgroundMusic.setLooping(true);
            Log.e("ContentValues", "mBackgroundMusic: in activity:" + this + mBackgroundMusic);
           
        }

        if (mSoundPool == null) {
            mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
            mSoundMap = new SparseIntArray();
            mSoundMap.put(1,mSoundPool.load(this ,R.raw.game_big_win_coins,1));
            mSoundMap.put(2,mSoundPool.load(this ,R.raw.game_coins_fly,1));
      
        }
       
    }

    /**
     * Stream ID of the last pool sound, -1 before any; used to stop the running coin sound on
     * pause and on a win.
     */
    private int mSoundStreamID = -1;
    /**
     * Type 4 starts the music if it exists; other types look up the sample in mSoundMap. Any
     * exception, such as a pool already released and set to null, is printed and ignored.
     */
    private void playSound(int soundType) {
        try {
            if(SOUND_BACKGROUND_MUSIC == soundType) {
                Log.e("ContentValues", "mBackgroundMusic start:" + mBackgroundMusic
						+ " in activity:" + this);
                if (mBackgroundMusic != null)
                    mBackgroundMusic.start();
            }else {
                mSoundStreamID = mSoundPool.play(mSoundMap.get(soundType), 1f, 1f, 0, 0, 1f);
            }
        } catch (Exception exp){
            exp.printStackTrace();
        }
    }

    /**
     * Each resource is nulled after release, so a second call skips it; removing mRuntimeTask
     * stops any further idle ticks.
     */
    private void release() {
		Log.i("ContentValues", "### call release ### in activity:");
        if (mRuntimeHandler != null) {
            mRuntimeHandler.removeCallbacks(mRuntimeTask);
            mRuntimeHandler = null;
        }

        if (mSudokuView != null) {
            mSudokuView.release();
            mSudokuView = null;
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
     * Sends the same ready JSON that the delayed handler message sends.
     */
    @Override
    public void onGameReady() {
    	
    	    	sendMessage(JsonParse.setReadyJsonData(receivedSid, receivedGid, mScreenId));
    	
    }

    @Override
	public void onGameLoadFailed() {

	}

	/**
	 * The music is released for good here, so later music starts in playSound or the client's
	 * onResume find it null and do nothing.
	 */
	@Override
	public void onGameRun() {
        if (mBackgroundMusic != null) {
            mBackgroundMusic.stop();
            mBackgroundMusic.release();
            mBackgroundMusic = null;
        }

        // 游戏滚动声音
        playSound(SOUND_COINS_FLY);
	}

	/**
	 * The result message goes out only when the view reports a non-empty gid; the count is kept
	 * either way for the end message.
	 */
	@Override
	public void onGameEnd(String gid, int freetime) {
		Log.d("HotWindLuckDrawActivity", "[GameState] " + "onGameEnd");

		mCount = freetime;
        if(!TextUtils.isEmpty(gid))
            sendMessage(JsonParse.setResultJsonData(gid, this.mCount, receivedGid, receivedSid, mScreenId));
	}

	/**
	 * Stops the running coin stream before the win sound, then asks the client to prepare the next
	 * item right away.
	 */
	@Override
	public void onGameWin() {
        mSoundPool.stop(mSoundStreamID);
        playSound(SOUND_BIG_WIN_COINS);
        mGameClient.sendReadyPrepareNextDelay(0);
	}

	/**
	 * Reached from the idle countdown or from the view; reports play end, sends the end JSON with
	 * the stored count and closes the activity.
	 */
	@Override
	public void onGameOver() {
		Log.d("HotWindLuckDrawActivity", "[GameState] " + "onGameOver");

        mGameClient.sendPlayEndDelay(0);
        sendMessage(JsonParse.setEndJsonData(this.mCount, receivedGid, receivedSid, mScreenId));
        finish();
	}

    @Override
    public void onGameConnect() {

    }


    /**
     * Every callback fetches the activity from the weak reference and returns if it has been
     * collected.
     */
    private static class HotWindGameClient extends DorsazoGameClient {
        private WeakReference<HotWindLuckDrawActivity> mHostActivity;

        public HotWindGameClient(HotWindLuckDrawActivity activity) {
            mHostActivity = new WeakReference<>(activity);
        }

        @Override
        public void onStart(StartParams params) {

        }

        @Override
        protected void onStop() {
            HotWindLuckDrawActivity hotWindGame = mHostActivity.get();
            if (hotWindGame == null) {
                return;
            }
            hotWindGame.finish();
        }

        /**
         * Mirrors the activity's own onPause: pauses the music and stops the current pool stream.
         */
        @Override
        protected void onPause() {
            HotWindLuckDrawActivity hotWindGame = mHostActivity.get();
            if (hotWindGame == null) {
                return;
            }

            if (hotWindGame.mBackgroundMusic != null) {
                hotWindGame.mBackgroundMusic.pause();
            }

            if (hotWindGame.mSoundPool != null) {
                hotWindGame.mSoundPool.stop(hotWindGame.mSoundStreamID);
            }

        }

        /**
         * Restarts the music only if it exists and is not already playing.
         */
        @Override
        protected void onResume() {
            HotWindLuckDrawActivity hotWindGame = mHostActivity.get();
            if (hotWindGame == null) {
                return;
            }
            if (hotWindGame.mBackgroundMusic != null && !hotWindGame.mBackgroundMusic.isPlaying()) {
                hotWindGame.mBackgroundMusic.start();
            }
        }

        @Override
        protected void onPlayerCrash() {
            HotWindLuckDrawActivity hotWindGame = mHostActivity.get();
            if (hotWindGame == null) {
                return;
            }
            hotWindGame.finish();
        }

        @Override
        protected void onReceiveImMessage(String sender, String content) {
            HotWindLuckDrawActivity hotWindGame = mHostActivity.get();
            if (hotWindGame == null) {
                return;
            }
        }
    }


    /**
     * Runs once a second on mRuntimeHandler. With mMaxWait 30: after 20 ticks remain is 10 and the
     * client is told to prepare next; at tick 30 remain is 0, onGameOver runs and the task is not
     * posted again. The run flag is never cleared here, so the chain ends only at timeout or when
     * the callback is removed.
     */
    private final Runnable mRuntimeTask = new Runnable() {
        private boolean run = true;
        @Override
        public void run() {
            mFreeTime++; // 更新空闲时间
            // 剩余时间耗尽则结束游戏，剩余10秒时通知准备下一个节目
            int remain =mMaxWait - mFreeTime;
            if(remain <=0){
                onGameOver();
            }else {
                if (remain == 10) {
                    mGameClient.sendReadyPrepareNextDelay(0);
                }
                if (run) {
                    mRuntimeHandler.postDelayed(this, 1000);
                }
            }
        }
    };

    /**
     * Sends to the server JID; a send failure is printed and not passed on.
     */
    private void sendMessage(String message) {

        try {
            imClient.sendMessage(SERVER_JID, message);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on the thread that builds the activity, so IM messages reach the view on that
     * thread.
     */
    Handler handler = new Handler()
    {
    	@Override
    	public void handleMessage(android.os.Message msg)
    	{
    		super.handleMessage(msg);
    		switch (msg.what) {
			case FLAT_START_GAME:
				// Starts the draw only once; stopping the countdown means the idle timeout no
				// longer ends the game during the draw.
				if(mSudokuView != null && !mSudokuView.isStartGame()) {
                stopOutCounter();
                mSudokuView.startDraw(msg.arg1);
            
				}
	    		break;
			case SEND_GAME_READY_MESSAGE:
				playSound(SOUND_BACKGROUND_MUSIC);             
                HotWindLuckDrawActivity.this.sendMessage(JsonParse.setReadyJsonData(receivedSid, receivedGid, mScreenId));
	    		break;
			default:
				break;
			}
    		
    	}
    };
    
    
    /**
     * 当游戏启动之后，服务端会以im的形式发送开始游戏的消息
     */
    private ImListener imListener = new ImListener() {
        // A null message is ignored; a message without "cmd" throws JSONException, which is
        // printed. Only "dsg_event" is acted on: the first parsed item is read as a String and
        // turned into the event code passed in arg1.
        public void onReceiveMessage(String from, String message) {
        	
			Log.d("lk", "[ScanRouletteActivity][onReceiveMessage] message : " + message);
			
			
			if (message == null) {
				return;
			}
			
			// 解析message，获取服务端发送的事件码并开始抽奖
			try {
				JSONObject obj = new JSONObject(message);
				String event_cmd = obj.getString("cmd");
				
				if (TextUtils.equals("dsg_event", event_cmd)) {
					List<?> list = null;
					list = JsonParse.parseServiceDataByJson(message);
					
					
					int eventCode = Integer.parseInt((String) list.get(0));
					Message mess = new Message();
					mess.what = FLAT_START_GAME;
					mess.arg1 = eventCode;
					handler.sendMessage(mess);
					
				
				
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

        }

        public void onImStatusChange(String oldStatus, String newStatus) {
        	Log.d("lk", "[ScanRouletteActivity][onReceiveMessage] onImStatusChange : " 
        			+ "oldStatus:  " + oldStatus + "  newStatus : " + newStatus);
        }

        public void onConnect() {
        	Log.d("lk", "[ScanRouletteActivity][onReceiveMessage] onConnect : ");
        }

        public void onDisconnect() {
        }

    };

    /**
     * 一定时间后, 发送游戏结束的消息.
     */
    private void startOutCounter() {
        // The first tick runs one second later and the task reposts itself from then on.
        mRuntimeHandler.postDelayed(mRuntimeTask, 1000);
    }

    /**
     * 重置超时的时间
     */
    public void stopOutCounter() {
        // Both the idle count and any pending tick are cleared, so a later startOutCounter begins
        // a fresh countdown.
        mFreeTime = 0;
        mRuntimeHandler.removeCallbacks(mRuntimeTask);
    }

}
