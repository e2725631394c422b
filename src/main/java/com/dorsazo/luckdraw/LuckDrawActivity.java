/*
 * Runs one lucky-draw round on screen and reports its progress to the server. onCreate connects
 * the game client, registers the IM listener, reads Params and adds the draw view and then the
 * wait view over it, both rotated when the orientation is 270. onResume parses the start message
 * once and fetches up to 70 participants; their icons are downloaded, resized, cropped and handed
 * to the draw view, which hides the wait view and starts the music. A "dsg_event" IM message
 * stores the awarded user and, through the handler, stops the timer and starts the draw; the draw
 * view's callbacks then send ready and result messages and open the award screen. A one-second
 * timer otherwise asks for the next round at 50 ticks and exits at 60, and finish() sends the end
 * message and resets the LED state.
 */
package com.dorsazo.luckdraw;

import ahsy.earl.player.utils.LoadManager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dorsazo.bean.DrawUserInfoBean;
import com.dorsazo.bean.Info;
import com.dorsazo.game.net.ErrorInfo;
import com.dorsazo.game.net.GetDrawUserInfoAPI;
import com.dorsazo.game.net.NetAPIBase;
import com.dorsazo.game.net.NetAPIManager;
import com.dorsazo.game.net.NetSimpleListener;
import com.dorsazo.hotwindgame.R;
import com.dorsazo.player.server.DorsazoGameClient;
import com.dorsazo.player.server.Params;
import com.dorsazo.player.server.PlayerConstans;
import com.dorsazo.roulette.GameApplication;
import com.dorsazo.roulette.utils.ImageUtil;
import com.dorsazo.roulette.utils.JsonParse;
import com.dorsazo.server.client.ImClient;
import com.dorsazo.server.client.ImListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements HappyDeliveryView's listener so the draw view can call gameReady and
 * onStartResultActivityListerner on this activity.
 */
public class LuckDrawActivity extends Activity implements HappyDeliveryView.OnStartResultActivityListerner{
    /**
     * Recipient of every IM message this screen sends, both through imClient and through the game
     * client.
     */
    private static final String SERVER_JID = "cloudapi-engine";
    /**
     * Read timeout in milliseconds given to each icon download.
     */
    private static final int SOCKET_READ_TIME_OUT_5 = 5000;
    /**
     * Values passed to GameApplication.setLedState: NORMAL in finish(), WORKING on resume and when
     * the draw starts, END when the 60-tick timeout exits.
     */
    private static final int LED_NORMAL = 0;
    private static final int LED_WORKING = 1;
    private static final int LED_END = 2;
	/**
	 * Message.what for the handler case that stops the timer and starts the draw; 1 and 2 are the
	 * codes the timer posts.
	 */
	private static final int FLAT_START_GAME = 3;
    private Params mParams;
    private String data;
    private Info info;
    HappyDeliveryView mHappyDeliveryView = null;
    private long mScreenId;
    /**
     * Defaults that onCreate replaces: orientation comes from Params, the size from
     * GameApplication.
     */
    private int orientation = 270;
    private int mScrenWidth = 1920;
    private int mScrenHeight = 1080;

    private MusicPlayerManager mMusicPlayerManager;
    public static NetAPIManager mNetAPIManager;

    /**
     * Static, so it outlives this instance; filled by a dsg_event message and put into the award
     * screen's intent only when it is set.
     */
    private static DrawUserInfoBean awardedUserInfo ;
    private String receivedGid = null ;
    /**
     * Sid from the start message, replaced by the awarded user's sid when dsg_event arrives; it
     * goes into the ready, result and end messages.
     */
    private String receivedSid = null ;
    ArrayList<String> user_iconurls = new ArrayList<>();
    private LoadManager mLoadManager = null;
    private ArrayList<Bitmap> userIconBitmaps = new ArrayList<>();
    private LuckDrawGameClient mLuckDrawGameClient = new LuckDrawGameClient(this);
    private LuckDrawWaitView waitView ;
    /**
     * Number of failed icon downloads; checkUserIconsLoaded subtracts it from the URL count to
     * know when every surviving icon has arrived.
     */
    private int downLoadFailedNum = 0 ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainactivity);
        mLuckDrawGameClient.connectProxyService(this);

        imClient = ImClient.getInstance(this);
        Log.d("lk", "[LuckDerawActivity][onCreate] setImListener....");
        imClient.setImListener(imListener, null);

        mScrenWidth = GameApplication.screenWidth;
        mScrenHeight = GameApplication.screenHeight;
        mNetAPIManager = NetAPIManager.getInstance(this);

        mLoadManager = LoadManager.getInstance(this);
        // Built before the Params check: finish(), which that check can call, stops the music and
        // sends through imClient, so both must already exist.
        mMusicPlayerManager = new MusicPlayerManager(this);
        Intent intent=getIntent();
        // Unparcelling uses PlayerConstans' class loader so the Params class can be found when the
        // extra is read.
        intent.setExtrasClassLoader(PlayerConstans.class.getClassLoader());
        mParams=intent.getParcelableExtra("params");
        Log.d("mParam", "mParam:"+mParams);
        // Without Params there is no start message or screen id, so the screen closes before any
        // view or timer is set up.
        if (mParams == null) {
            finish();
            return;
        }
        data = mParams.startImMessage;
        mScreenId = mParams.screenId;
        orientation = mParams.rotation;

        mHappyDeliveryView = new HappyDeliveryView(this,mScrenWidth,mScrenHeight);
        mHappyDeliveryView.setOnStartResultActivityListerner(this);
        // For 270 the view is laid out with width and height swapped, rotated about its top-left
        // corner and shifted down by the screen height: on a 1920 by 1080 screen it is laid out
        // 1080 wide and 1920 tall, the rotation places it at x 0 to 1920 and y -1080 to 0, and the
        // 1080 shift brings it to y 0 to 1080.
        if (orientation == 270){
            mHappyDeliveryView.setPivotX(0);
            mHappyDeliveryView.setPivotY(0);
            mHappyDeliveryView.setRotation(orientation);
            mHappyDeliveryView.setTranslationY(mScrenHeight);
        }
        addContentView(mHappyDeliveryView, orientation == 270 ? new FrameLayout.LayoutParams(mScrenHeight, mScrenWidth)
                : new FrameLayout.LayoutParams(mScrenWidth, mScrenHeight));

        // Added after the draw view so it covers it until checkUserIconsLoaded hides it; it gets
        // the same rotation.
        waitView = new LuckDrawWaitView(this);
        if (orientation == 270){
            waitView.setPivotX(0);
            waitView.setPivotY(0);
            waitView.setRotation(orientation);
            waitView.setTranslationY(mScrenHeight);
        }

        addContentView(waitView, orientation == 270 ? new FrameLayout.LayoutParams(mScrenHeight, mScrenWidth)
                : new FrameLayout.LayoutParams(mScrenWidth, mScrenHeight));

        // Ticks once a second from now; the handler acts at tick 50 and tick 60 unless
        // FLAT_START_GAME cancels the timer first.
        countTimer.schedule(countTask,0,1000);

    }
    Timer countTimer = new Timer();
    private int countTime;
    TimerTask countTask = new TimerTask() {
        @Override
        public void run() {
            // Runs on the Timer's own thread, so it only counts and posts messages; the actual
            // work happens in the handler.
            countTime++;
            Log.d("lk", "countTime:"+countTime);
            // Example: if no dsg_event arrives, tick 50 (about 50 s in) asks for the next round
            // and tick 60 ends play and exits.
            if (countTime == 50) {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
            if (countTime == 60){
                Message message = new Message();
                message.what = 2;
                handler.sendMessage(message);

            }
        }
    };
    /**
     * Created with the no-argument constructor while the activity is being constructed, so it
     * handles messages on the thread that built the activity, the main thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    mLuckDrawGameClient.sendReadyPrepareNextDelay(0L);
                    break;
                case 2:
                    mMusicPlayerManager.stopMusic();
                    mLuckDrawGameClient.sendPlayEndDelay(0L);
                    GameApplication.setLedState(LED_END);
                    exitLuckDraw();
                    break;
				case FLAT_START_GAME:
                    // Cancelling the timer stops both timeouts once the draw has begun.
                    countTimer.cancel();
					mHappyDeliveryView.startDraw();
                    GameApplication.setLedState(LED_WORKING);
					break;
            }
        }
    };
    @Override
    protected void onResume() {
        super.onResume();
        GameApplication.setLedState(LED_WORKING);
        // Parses only once: later resumes, or a missing start message, just set the LED state.
        if (info != null || TextUtils.isEmpty(data)) {
            return;
        }
        // Drops the first 25 characters and the last 2 of the start message before JSON parsing.
        info = JsonParse.parseStartDataByJson(data.substring(25, data.length()-2));
        mHappyDeliveryView.setPrizeLevel(info.getPrize_level());
        mHappyDeliveryView.setDuraTime(info.getDura());
        receivedGid = info.getGid();
        receivedSid = info.getSid();
        String gidString = info.getGid();
        // The gid must be a decimal integer string; parseInt throws NumberFormatException on
        // anything else.
        if (gidString != null) {
            int g_id = Integer.parseInt(gidString);
            Log.d("lk", "gidString:"+gidString+"   g_id:"+g_id);
            requestGetDrawUserInfoAPI(g_id);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A finishing pause comes before the next game sets its own listener and registers with
        // the player, so the listener is cleared and the client disconnected here.
        if (isFinishing()) {
            imClient.setImListener(null, null);
            mLuckDrawGameClient.disconnectProxyService(this);
        }
    }

    @Override
    protected void onDestroy() {
        mLuckDrawGameClient.disconnectProxyService(this);
        super.onDestroy();
    }

    /**
     * Issues the request from a new thread; on success the participants' icon URLs are appended to
     * user_iconurls and that whole list is downloaded.
     */
    private void requestGetDrawUserInfoAPI(final int g_id){
        new Thread(){
            @Override
            public void run() {
                super.run();
                mNetAPIManager.requestAPI(new GetDrawUserInfoAPI(g_id), new NetSimpleListener<ArrayList<DrawUserInfoBean>>(){
                    @Override
                    public void onSucceed(NetAPIBase<ArrayList<DrawUserInfoBean>> api, ArrayList<DrawUserInfoBean> result) {
                        super.onSucceed(api, result);
                        Log.d("lk", "onSucceed:");
                        Map map = new HashMap<>();
                        Map map1 = new HashMap<>();
                        int length = result.size();
                        // At most 70 participants are used: 100 results give 70 URLs, 12 results
                        // give 12.
                        if (result.size() < 70) {
                            length = result.size();
                        } else {
                            length = 70;
                        }
                        for (int i = 0; i < length; i++) {
                            DrawUserInfoBean bean = result.get(i);
                            map1.put(bean.getUser_name(), bean.getUserIconUrl());
                            map.put(bean.getUser_id(), map1);
                            user_iconurls.add(bean.getUserIconUrl());
                            Log.d("lk", "user_iconurls:"+user_iconurls.get(i));
                        }
                        downUserIcon(user_iconurls);

                    }

                    @Override
                    public void onError(NetAPIBase<ArrayList<DrawUserInfoBean>> api, ErrorInfo errinfo) {
                        super.onError(api, errinfo);
                        Log.d("lk", "onError:"+errinfo.errorMsg);
                    }
                });
            }
        }.start();
    }

    /**
     * Starts one load per URL, each asking for 320 by 320 with the 5 s read timeout; the bitmaps
     * arrive later through the listener.
     */
    private void downUserIcon(final ArrayList<String> urls){
        for (int i = 0; i < urls.size(); ++i) {
            Log.d("lk", "urls.get:"+i+" "+urls.get(i));
            mLoadManager.loadImage(urls.get(i), new LoadManager.DownloadImageLinstener() {
                @Override
                public void onDownloadSucceed(String url, Bitmap bitmap) {
                    Log.d("lk", "downUserIcon   bitmap:"+bitmap.getWidth()+"   "+bitmap.getHeight());

                    // Only 320 by 320 bitmaps skip resizeImage; every bitmap then goes through the
                    // same 0.6 imageScale and getCircleBitmap.
                    if (bitmap.getWidth() == 320 && bitmap.getHeight() == 320) {
                        bitmap = ImageUtil.imageScale(0.6f, 0.6f, bitmap);
                    } else {
                        bitmap = ImageUtil.resizeImage(bitmap, 320, 320);
                        bitmap = ImageUtil.imageScale(0.6f, 0.6f, bitmap);
                    }
                    bitmap = ImageUtil.getCircleBitmap(bitmap);
                    // Icons are stored in the order the callbacks arrive, not in URL order.
                    userIconBitmaps.add(bitmap);
                    checkUserIconsLoaded(urls);
                    Log.d("lk", "userIconBitmaps:"+userIconBitmaps.size());
                }
                @Override
                public void onDownloadCanceled(String url) {
                    Log.i("lk", "url:" + url + "### download Canceled ###" );
                }
                @Override
                public void onDownloadProgress(int progress) {
                    Log.i("lk", "progress:" + progress+ "### download progress ###" );
                }
                @Override
                public void onDownloadFailed(String url) {
                    Log.i("lk", "url:" + url + "### download failed ###" );
                    // A failure lowers the target count and rechecks, so the last callback of
                    // either kind can complete the set.
                    downLoadFailedNum += 1;
                    checkUserIconsLoaded(urls);
                }
            }, 320, 320, SOCKET_READ_TIME_OUT_5);

        }
        Log.d("lk", "downUserIcon:"+userIconBitmaps.size());
    }

    private void checkUserIconsLoaded(ArrayList<String> urls) {
        // All icons that did not fail are in: hand them over and start the draw view
        if (userIconBitmaps.size() == urls.size()-downLoadFailedNum) {
            mMusicPlayerManager.startMusic(R.raw.luckdraw_run);
            mHappyDeliveryView.setUserIconBitmap(userIconBitmaps); 
            Log.i("lk", "user Icon onDownloadSucceed");
            waitView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch(event.getKeyCode()){
            case KeyEvent.KEYCODE_BACK:
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void gameReady() {
        String msgReadyString = JsonParse.setReadyJsonData(receivedSid,receivedGid,mScreenId);
        mLuckDrawGameClient.sendImMessage(SERVER_JID, msgReadyString);
    }

    @Override
    public void onStartResultActivityListerner() {
        mMusicPlayerManager.stopMusic();
        String msgOverString = JsonParse.setResultJsonData("测试", 1, receivedGid,receivedSid,mScreenId);
        sendIMMessage(msgOverString);
        mLuckDrawGameClient.sendReadyPrepareNextDelay(0L);

        Intent mIntent = new Intent();
        mIntent.setClass(this, IconDrawAwardedActivity.class);
        if (awardedUserInfo != null) {
            mIntent.putExtra("awardUserInfo" ,awardedUserInfo) ;
        }
        mIntent.putExtra("orientation",orientation);
        mIntent.putExtra("prizelevel",info.getPrize_level());
        startActivityForResult(mIntent, 11);

    }

    @Override
    public void finish() {
        super.finish();
        countTimer.cancel();
        mLuckDrawGameClient.sendPlayEndDelay(0L);
        mMusicPlayerManager.stopMusic();
        String msgOverString = JsonParse.setEndJsonData(1, receivedGid,receivedSid,mScreenId);
        sendIMMessage(msgOverString);
        GameApplication.setLedState(LED_NORMAL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 12 from the award screen ends this round as well; any other result leaves
        // the screen open.
        if (requestCode == 11 && resultCode == 12) {
            exitLuckDraw();
        }
    }

    private void exitLuckDraw() { Log.d("lk", "exitLuckDraw"); finish(); }
    private ImClient imClient = null;
    /**
     * Send failures are printed and swallowed so that finish() and the result path carry on.
     */
    private void sendIMMessage(String myMessage) {
        try {
            imClient.sendMessage(SERVER_JID, myMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ImListener imListener = new ImListener() {
        @Override
        public void onImStatusChange(String statusDesc, String jsonData) {
        }

        @Override
        public void onReceiveMessage(String from, String message) {
            Log.d("lk", "[LuckDrawActivity][onReceiveMessage] message : " + message);
            // Null messages are ignored; a message without a "cmd" field makes getString throw
            // JSONException, which is caught and printed.
            if (message == null)
                return;
            try {
                JSONObject object = new JSONObject(message);
                String cmd = object.getString("cmd");
                // "dsg_event" carries the awarded user and starts the draw
                if (TextUtils.equals("dsg_event", cmd)) {
                    awardedUserInfo = JsonParse.parseStartLuckDrawData(message);
                    receivedSid = awardedUserInfo.getSid();
                    // Starting the draw goes through the handler so startDraw and the timer cancel
                    // run on the handler's thread rather than the IM callback's.
                    Message message2 = new Message();
                    message2.what = FLAT_START_GAME;
                    handler.sendMessage(message2);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onConnect() {
        }

        @Override
        public void onDisconnect() {
        }
    };

    /**
     * Holds the activity weakly so the client does not keep it alive. onStop and onPlayerCrash
     * finish the activity, onPause and onResume pause and resume its music; every callback
     * ignores a collected activity.
     */
    private static class LuckDrawGameClient extends DorsazoGameClient {
        private WeakReference<LuckDrawActivity> mHostActivity;
        public LuckDrawGameClient(LuckDrawActivity hostA) {
            mHostActivity = new WeakReference<>(hostA);
        }
        @Override
        public void onStart(StartParams param) {
        }

        @Override
        protected void onStop() {
            LuckDrawActivity hostA = mHostActivity.get();
            if (hostA == null) {
                return;
            }
            hostA.finish();
        }
        @Override
        protected void onPause() {
            LuckDrawActivity hostA = mHostActivity.get();
            if (hostA == null) {
                return;
            }
            hostA.mMusicPlayerManager.pauseMusic();
        }
        @Override
        protected void onResume() {
            LuckDrawActivity hostA = mHostActivity.get();
            if (hostA == null) {
                return;
            }
            hostA.mMusicPlayerManager.resumeMusic();
        }
        @Override
        protected void onConnctionChanged(boolean isOnline) {
            super.onConnctionChanged(isOnline);
            LuckDrawActivity hostA = mHostActivity.get();
            if (isOnline) {
                Log.d("lk","#############################################");
            }
        }

        @Override
        protected void onPlayerCrash() {
            LuckDrawActivity hostA = mHostActivity.get();
            if (hostA == null) {
                return;
            }
            hostA.finish();
        }

        @Override
        protected void onReceiveImMessage(String jid, String msg) {
            LuckDrawActivity hostA = mHostActivity.get();
            if (hostA == null) {
                return;
            }
        }
    }


}
