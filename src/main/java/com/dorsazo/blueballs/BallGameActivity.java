/*
 * Runs a timed ball-draw screen. It sizes an AndEngine camera from the intent's orientation and
 * the device model, loads 24 ball textures and a background from downloaded files or bundled
 * assets, and scatters the balls on the scene with random speeds. A 15-second countdown waits for
 * a dsg_event message from the IM client, and the activity ends itself if the countdown runs out.
 * When the message arrives, its first entry becomes the prize index, and a message to the
 * main-thread handler starts the balls moving. Six one-second ticks later the run timer packs the
 * prize text and a toast-bar image into an intent for BallsResultActivity, reports the result over
 * IM and opens that screen. A result code of 1 from that screen ends the game through
 * finishActivity, which reports the end of play to the proxy service and disconnects.
 */
package com.dorsazo.blueballs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsazo.bean.Info;
import com.dorsazo.player.server.DorsazoGameClient;
import com.dorsazo.roulette.GameApplication;
import com.dorsazo.roulette.utils.JsonParse;
import com.dorsazo.roulettegame.R;
import com.dorsazo.server.client.ImClient;
import com.dorsazo.server.client.ImListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.FixedResolutionPolicy;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.ui.activity.SimpleLayoutGameActivity;
import org.andengine.util.adt.io.in.IInputStreamOpener;
import org.andengine.util.debug.Debug;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the callback of the idle 0.002 s engine timer and as the load listener of
 * BallsResourceManager; game state lives in fields shared by the engine update handlers, the IM
 * listener and the main-thread handler.
 */
public class BallGameActivity extends SimpleLayoutGameActivity implements ITimerCallback, BallsResourceManager.LoadLinstener {

    private static final String TAG = "GameActivity";
    private static final String STAG = "BallGameActivity";
    /**
     * IM address that every outgoing message from sendIMMessage is sent to.
     */
    private static final String SERVER_JID = "cloudapi-engine";
    /**
     * Message code the IM listener posts to handler to start the balls; handler ignores any other
     * code.
     */
    private static final int FLAT_START_GAME = 3;
    /**
     * LED states passed to GameApplication.setLedState: working while the game screen is up or
     * running, end when the result screen opens, and normal once it returns.
     */
    private static final int LED_NORMAL = 0;
    private static final int LED_WORKING = 1;
    private static final int LED_END = 2;
    /**
     * Camera size in engine units; onCreateEngineOptions may overwrite both values before the
     * camera is built, and the ball movement bounds are derived from them.
     */
    private int CAMERA_WIDTH = 1080;
    private int CAMERA_HEIGHT = 876;
    private ITextureRegion mBackgroundTexture;
    private ITextureRegion mBallTextureRegion1;
    private ITextureRegion mBallTextureRegion2;
    private ITextureRegion mBallTextureRegion3;
    private ITextureRegion mBallTextureRegion4;
    private ITextureRegion mBallTextureRegion5;
    private ITextureRegion mBallTextureRegion6;
    private ITextureRegion mBallTextureRegion7;
    private ITextureRegion mBallTextureRegion8;
    private ITextureRegion mBallTextureRegion9;
    private ITextureRegion mBallTextureRegion10;
    private ITextureRegion mBallTextureRegion11;
    private ITextureRegion mBallTextureRegion12;
    private ITextureRegion mBallTextureRegion13;
    private ITextureRegion mBallTextureRegion14;
    private ITextureRegion mBallTextureRegion15;
    private ITextureRegion mBallTextureRegion16;
    private ITextureRegion mBallTextureRegion17;
    private ITextureRegion mBallTextureRegion18;
    private ITextureRegion mBallTextureRegion19;
    private ITextureRegion mBallTextureRegion20;
    private ITextureRegion mBallTextureRegion21;
    private ITextureRegion mBallTextureRegion22;
    private ITextureRegion mBallTextureRegion23;
    private ITextureRegion mBallTextureRegion24;
    /**
     * Scratch velocity used while each ball is created in onCreateScene; each Balls instance
     * receives the values current at its creation.
     */
    private float vX = 0;
    private float vY = 0;
    /**
     * Holds the Balls sprites added in onCreateScene; the list is typed as Object, so the movement
     * loop casts each entry back to Balls.
     */
    private List<Object> mBallList = new ArrayList<>();
    /**
     * onCreateScene builds one ball per entry of this list; mITextureRegions2 is the 24-slot
     * staging list that addOnResource fills by index.
     */
    private ArrayList<ITextureRegion> mITextureRegions = new ArrayList<>();
    private ArrayList<ITextureRegion> mITextureRegions2 = new ArrayList<>();
    /**
     * Built with the activity itself; the client keeps the activity only through a weak reference.
     */
    private BallsGameClient mBallsGameClient = new BallsGameClient(this);
    private String receivedSid;
    private String receivedGid;
    /**
     * Rotation value: 0 or 90 selects every landscape branch, and any other value selects the
     * portrait ones. onCreateEngineOptions replaces this 270 default with the intent value, which
     * defaults to 0.
     */
    private int orientation = 270;
    private Music mMusicStart = null;
    private Music mMusicRun = null;
    /**
     * Index into mAwardTitle and mAwardDescription, taken from the first entry of a dsg_event
     * message.
     */
    private int mCurrentPrizeId;
    /**
     * Filled in parallel, one entry per prize in the start data, so the same index selects a
     * prize's title and its description.
     */
    private ArrayList<String> mAwardTitle = new ArrayList<>();
    private ArrayList<String> mAwardDescription = new ArrayList<>();
    private Scene scene;
    private long mScreenId;
    /**
     * Raw start payload from the intent, parsed in onCreateResources.
     */
    private String data;
    /**
     * Seconds left on the pre-start countdown, starting at 15; onTimePassed also reads it to drop
     * the idle timer at 0.
     */
    private int stop = 15;
    /**
     * Set once the result screen is launched, so the run timer launches it only once.
     */
    private boolean startActivity = false;
    private String model = Build.MODEL;
    /**
     * Seconds the balls run before the result screen opens.
     */
    private int runCount = 6;
    /**
     * Becomes true on the first ball movement tick; once it is set, both timers skip their
     * prepare-next request at 2.
     */
    private boolean isGameStart = false;
    /**
     * Marks that initBindView has already run once.
     */
    private boolean isLoaded = false;
    private BallsResourceManager mImageManager;
    /**
     * Screen size in pixels, replaced by the display metrics in onCreateEngineOptions.
     */
    private int mScrenWidth = 1920;
    private int mScrenHeight = 1080;
    private TextView userName;
    private ImageView userIcon;
    private Info info;
    /**
     * Makes the loaders use downloaded files instead of bundled assets; read from the intent with
     * false as the default.
     */
    private boolean isDownloadFinish = true;
    private ImageView blackView;
    private ImClient imClient = null;
    /**
     * Stays true until finishActivity runs; the IM listener starts the game only while it is true.
     */
    private boolean isFinished = true;
    private FloatView floatView = null;

    /**
     * AndEngine calls this first, from onCreate. It registers the IM listener, reads the intent
     * and settles the camera size before the camera and the options are built. A portrait board
     * matched by isDorsazoModel keeps 1080x876, or 720x876 on a 720-pixel-wide screen.
     */
    @Override
    public EngineOptions onCreateEngineOptions() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        GameApplication.setLedState(LED_WORKING);
        //获取IM客户端
        imClient=ImClient.getInstance(this);
        //向IM 注册回调。
        Log.d("lk", "[BallGameActivity][onCreate] setImListener....");
        // The listener stays registered for the life of the activity; its dsg_event handling is
        // gated by isFinished.
        imClient.setImListener(imListener, null);
        mScrenWidth = metrics.widthPixels;
        mScrenHeight = metrics.heightPixels;
        Intent intent = this.getIntent();
        data = intent.getStringExtra("data");
        // A missing mScreenId extra yields 0, and a missing orientation yields 0, which counts as
        // landscape below.
        mScreenId = intent.getLongExtra("mScreenId", 0);
        orientation = intent.getIntExtra("orientation", 0);
        Log.d(TAG, "onCreateEngineOptions: orientaion = " + orientation);
        if (isDorsazoModel() && isScreenOriatationPortrait(this)) {
            orientation = 270;
        }
        // Order matters: the orientation checks below overwrite this width. Landscape ends at
        // 858x860, and a non-Dorsazo portrait at 886x1080.
        if (mScrenWidth == 720) {
            CAMERA_WIDTH = 720;
        }
        if (orientation == 90 || orientation == 0) {
            CAMERA_WIDTH = 858;
            CAMERA_HEIGHT = 860;
        }
        isDownloadFinish = intent.getBooleanExtra("isDownloadFinish", false);
        Log.d(TAG, "data:" + data);
        if (!isDorsazoModel() && orientation == 270) {
            CAMERA_WIDTH = 886;
            CAMERA_HEIGHT = 1080;
        }
        final Camera camera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
        Log.d(TAG, "MODEL:" + model +
                "   isDownloadFinish:"
                + isDownloadFinish +
                "CAMERA_WIDTH：" + CAMERA_WIDTH +
                "   CAMERA_HEIGHT:" + CAMERA_HEIGHT);
        EngineOptions engineOptions = null;
        // Both model branches pick landscape for orientation 0 or 90 and portrait otherwise, with
        // a fixed resolution equal to the camera size.
        if (isDorsazoModel()) {
            if (orientation == 90 || orientation == 0) {
                engineOptions = new EngineOptions(true, ScreenOrientation.LANDSCAPE_FIXED, new FixedResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT), camera);
            } else {
                engineOptions = new EngineOptions(true, ScreenOrientation.PORTRAIT_FIXED, new FixedResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT), camera);
            }
        } else {
            if (orientation == 90 || orientation == 0) {
                engineOptions = new EngineOptions(true, ScreenOrientation.LANDSCAPE_FIXED, new FixedResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT), camera);
            } else {
                engineOptions = new EngineOptions(true, ScreenOrientation.PORTRAIT_FIXED, new FixedResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT), camera);
            }
        }
        // Music has to be enabled in the options before the engine starts, so that getMusicManager
        // in addOnResource has a manager to return.
        engineOptions.getAudioOptions().setNeedsMusic(true);
        return engineOptions;
    }

    /**
     * Loads the textures and music, starts the looping start music, asks for the proxy connection,
     * and then parses the start data into the sid, the gid and the prize lists. It also looks up
     * blackView for initBindView.
     */
    @Override
    protected void onCreateResources() {
        Log.d(STAG, "onCreateResources: ");
        blackView = (ImageView) findViewById(R.id.black_view);
        addOnResource();
        // If music creation fails in addOnResource, mMusicStart stays null and playback is
        // skipped.
        if (mMusicStart != null && !mMusicStart.isPlaying()) {
            mMusicStart.play();
            mMusicStart.setLooping(true);
        }
        mBallsGameClient.connectProxyService(this);
        // The game data is parsed only when the intent carried "data". Without it, setUserInfo
        // does nothing.
        if (!TextUtils.isEmpty(data)) {
            // The substring drops a fixed 25-character prefix and the last two characters before
            // the JSON is parsed; data shorter than 27 characters makes substring throw.
            info = JsonParse.parseStartDataByJson(data.substring(25, data.length() - 2));
            receivedGid = info.getGid();
            receivedSid = info.getSid();
            ArrayList<Info.PrizeInfo> list = info.getPrizelist();
            // A null or empty prize list leaves both award lists empty, which later leaves out the
            // prize text and the IM result.
            if (list != null && !list.isEmpty()) {
                for (Info.PrizeInfo prizeInfo : list) {
                    mAwardTitle.add(prizeInfo.getRewardName());
                    mAwardDescription.add(prizeInfo.getRewardDescription());
                    Log.d(TAG, "[mAwardTitle]:" + mAwardTitle.toString() +
                            "[mAwardDescription]:" + mAwardDescription);
                }
            }
        }
    }

    /**
     * True when Build.MODEL starts with one of four fixed prefixes, ends with one fixed suffix, or
     * is accepted by ModelUtils.isModel; a null or empty model gives false. The result decides the
     * camera size, backgrounds, layout margins, ball placement and movement bounds.
     */
    private boolean isDorsazoModel() {
        if (!TextUtils.isEmpty(model)) {
            return model.startsWith("dorsazo-jk3288") ||
                    model.startsWith("st-tx3288") ||
                    model.startsWith("st-p212-01") ||
                    model.startsWith("st-rk3368") || ModelUtils.isModel(model)
                    || model.endsWith("Hi3751V811");
        } else {
            return false;
        }
    }

    @Override
    public synchronized void onPauseGame() {
        super.onPauseGame();
    }

    /**
     * Runs on each resume. It binds the views, passes the user and prompt settings for the
     * screen-size key, and starts the async image load, whose callback fills userIcon.
     * initBallsResourceManager and initBindView must come first, because setUserInfo and
     * onLoadFinish need mImageManager, userName and userIcon.
     */
    @Override
    public synchronized void onResumeGame() {
        super.onResumeGame();
        Log.d(STAG, "onResumeGame: ");
        initBallsResourceManager();
        // Picks the key suffix for the layout maps: a 1280x720 screen gives 720, a screen with a
        // 1364 side gives 1364, and any other size gives 1080; the 1364 check runs last, so it
        // wins when both match.
        String scrennSize = "1080";
        if (mScrenWidth == 720 || mScrenHeight == 720) {
            scrennSize = "720";
        }
        if (mScrenWidth == 1364 || mScrenHeight == 1364) {
            scrennSize = "1364";
        }
        initBindView();
        setUserInfo(scrennSize);
        mImageManager.asyncLoad();
    }


    /**
     * Called when the countdown runs out; start music that is not playing is left untouched.
     */
    private void releaseMusic() {
        if (mMusicStart != null && mMusicStart.isPlaying()) {
            mMusicStart.stop();
            mMusicStart.release();
        }
    }

    /**
     * Reuses the shared BallsResourceManager and points its load callbacks at this activity on
     * every resume.
     */
    private void initBallsResourceManager() {
        mImageManager = BallsResourceManager.getInstance(this);
        mImageManager.setLoadLinstener(this);
    }

    /**
     * Sets the overlay rotation, the background and the game surface margins for the model and
     * orientation, then looks up userIcon and userName for setUserInfo and the loader callback.
     */
    private void initBindView() {
        Log.d("lk", "initBindView step 1");
        FrameLayout FrameLayout = (FrameLayout) findViewById(R.id.mUserFrameLayout);
        // On non-Dorsazo portrait, the overlay is laid out with width and height swapped and
        // rotated about its top-left corner. For a 1920x1080 screen, a 1080x1920 layout rotated by
        // 270 covers y from -1080 to 0, and the 1080 shift moves it onto the screen.
        if (!isDorsazoModel()) {
            if (orientation == 270) {
                FrameLayout.LayoutParams params = null;
                if (orientation == 270) {
                    params = new FrameLayout.LayoutParams(mScrenHeight, mScrenWidth);
                } else {
                    params = new FrameLayout.LayoutParams(mScrenWidth, mScrenHeight);
                }
                FrameLayout.setPivotX(0);
                FrameLayout.setPivotY(0);
                FrameLayout.setRotation(270);
                FrameLayout.setTranslationY(mScrenHeight);
                FrameLayout.setLayoutParams(params);
            }
        }
        // blackView stays visible after the first call and is hidden on every later call.
        if (isLoaded) {
            blackView.setVisibility(View.GONE);
        } else {
            isLoaded = true;
            // On this one model, the first bind also clears GameApplication.isFrist and stops
            // FloatService.
            if (model.startsWith("st-rk3368")) {
                GameApplication.isFrist = false;
                Intent i = new Intent(BallGameActivity.this, FloatService.class);
                Log.d("FloatService", "onStartCommand: endTime");
                stopService(i);
            }
        }
        final FrameLayout.LayoutParams mSurfaceLayoutParams = (FrameLayout.LayoutParams) findViewById(R.id.gameSurfaceView).getLayoutParams();
        BitmapDrawable bitmapDrawable = null;
        // With no external files directory, no drawable is built, and the download branch below
        // sets a null background. getDiskBitmap returns null for a missing or undecodable file,
        // and that null is wrapped as it is.
        if (getExternalFilesDir(null) != null) {
            String mBitmapPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "bg.png";
            if (orientation == 90 || orientation == 0) {
                mBitmapPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "bg_h.jpg";
            }
            Log.d(STAG, "initBindView path : " + mBitmapPath);
            bitmapDrawable = new BitmapDrawable(getResources(), getDiskBitmap(mBitmapPath));
        }
        // Only Dorsazo boards with finished downloads use the downloaded background. All other
        // cases use the bundled drawables, whatever isDownloadFinish says.
        if (isDorsazoModel()) {
            if (isDownloadFinish) {
                Log.d("BitmapDrawable", "isDownloadFinish:" + isDownloadFinish + " bitmapDrawable:" + bitmapDrawable);
                FrameLayout.setBackground(bitmapDrawable);
            } else {
                Log.d("BitmapDrawable", "BitmapDrawable step 2");
                if (orientation == 90 || orientation == 0) {
                    FrameLayout.setBackgroundResource(R.drawable.bjballs_h);
                } else {
                    FrameLayout.setBackgroundResource(R.drawable.bjballs_v);
                }
            }
            // A landscape surface sits left-aligned with margins 178 and 68 on every model; in
            // portrait it is centred, with top margin 132 here and left margin 108 in the other
            // branch.
            if (orientation == 90 || orientation == 0) {
                mSurfaceLayoutParams.gravity = Gravity.LEFT;
                mSurfaceLayoutParams.leftMargin = 178;
                mSurfaceLayoutParams.topMargin = 68;
            } else {
                mSurfaceLayoutParams.gravity = Gravity.CENTER;
                mSurfaceLayoutParams.topMargin = 132;
            }
        } else {
            if (isDownloadFinish) {
                if (orientation == 90 || orientation == 0) {
                    FrameLayout.setBackgroundResource(R.drawable.bjballs_h);
                } else {
                    FrameLayout.setBackgroundResource(R.drawable.bjballs_v);
                }
            } else {
                if (orientation == 90 || orientation == 0) {
                    FrameLayout.setBackgroundResource(R.drawable.bjballs_h);
                } else {
                    FrameLayout.setBackgroundResource(R.drawable.bjballs_v);
                }
            }
            if (orientation == 90 || orientation == 0) {
                mSurfaceLayoutParams.gravity = Gravity.LEFT;
                mSurfaceLayoutParams.leftMargin = 178;
                mSurfaceLayoutParams.topMargin = 68;
            } else {
                mSurfaceLayoutParams.gravity = Gravity.CENTER;
                mSurfaceLayoutParams.leftMargin = 108;
            }
        }
        userIcon = (ImageView) findViewById(R.id.userIcon);
        userName = (TextView) findViewById(R.id.userName);
    }

    /**
     * Returns null when the file is absent or decoding throws; decodeFile itself also returns null
     * for data it cannot decode.
     */
    private Bitmap getDiskBitmap(String pathString) {
        Bitmap bitmap = null;
        try {
            File file = new File(pathString);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(pathString);
            }
        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }


    /**
     * Does nothing without parsed start data. The keys are built from the size suffix, for example
     * userIcon_Width_720. The icon size and the prompt URLs go to mImageManager before asyncLoad;
     * the name position is only logged, and the name is drawn in black.
     */
    private void setUserInfo(final String scrennSize) {
        if (info == null) {
            return;
        }
        Info.UserInfo mUserInfo = info.getUserInfo();
        if (null != mUserInfo) {
            if (null != info.getUser_icon_p()) {
                float userIconW = info.getUser_icon_p().get("userIcon_Width_" + scrennSize);
                float userIconH = info.getUser_icon_p().get("userIcon_Height_" + scrennSize);
                mImageManager.setUserICONUrl(mUserInfo.getUserImage(), (int) userIconW, (int) userIconH);
            }
            if (null != info.getUser_name_p()) {
                float userNameX = info.getUser_name_p().get("user_name_x_" + scrennSize);
                float userNameY = info.getUser_name_p().get("user_name_y_" + scrennSize);
                Log.d("lk", "userName:" + mUserInfo.getUserName() + "X:" + userNameX + "Y:" + userNameY);
                userName.setText(mUserInfo.getUserName());
                userName.setTextColor(Color.BLACK);
            }
        }
        // The prompt for the size key is the toast bar used for every result; prompt_unwin is
        // optional and is passed on only when it is present.
        if (null != info.getPrompt()) {
            mImageManager.setToastBarUrl(info.getPrompt().get("prompt_" + scrennSize), mScrenWidth, mScrenHeight);
            String isWinToast = info.getPrompt().get("prompt_unwin");
            Log.d("GameView", "prompt_unwin:" + isWinToast);
            // TextUtils.equals against null is true only for a null value, so any non-null URL
            // passes, including an empty one.
            if (!TextUtils.equals(isWinToast, null)) {
                Log.d("GameView", "prompt_unwin: step 2");
                mImageManager.setUnWinToastBarUrl(isWinToast, mScrenWidth, mScrenHeight);
            }
        }
    }

    /**
     * Builds the scene from the loaded textures: a background sprite, then one Balls sprite per
     * ball region with a random speed and start point, plus the idle timer and the countdown. The
     * balls are only placed here; they move once the start handler registers the movement timer.
     */
    @Override
    protected Scene onCreateScene() {
        scene = new Scene();
        final Sprite gameBackround = new Sprite(0, 0, mBackgroundTexture, this.getVertexBufferObjectManager());
        scene.attachChild(gameBackround);
        Log.d("lk", "mITextureRegions size:" + mITextureRegions.size());
        for (int i = 0; i < mITextureRegions.size(); i++) {
            // nextInt(99)+1 lies in 1..99, and its parity picks the direction, with both axes
            // moving the same way.
            int numberInvert = new Random().nextInt(99) + 1;
            if (numberInvert % 2 == 0) {
                vX = (float) (Math.random() * 1 + 2.3);
                vY = (float) (Math.random() * 1 + 2.3);
            } else {
                vX = -(float) (Math.random() * 1 + 2.3);
                vY = -(float) (Math.random() * 1 + 2.3);
            }
            // Adding 1 skews the speeds: even draws give [3.3, 4.3) and odd draws give (-2.3,
            // -1.3]. For example, a random value of 0.5 gives 3.8 or -1.8.
            vX = vX + 1;
            vY = vY + 1;
            // x lies in [150, 600) and y in [150, 200). By default ballX = x+100 lies in [250,
            // 700) and ballY = y+480 in [630, 680); in landscape, ballX lies in [200, 650) and
            // ballY in [610, 660).
            int x = (int) (Math.random() * 450 + 150);
            int y = (int) (Math.random() * 50 + 150);
            int ballY = y + 480;
            int ballX = x + 100;
            if (orientation == 90 || orientation == 0) {
                ballY = y + 460;
                ballX = x + 50;
            }
            // The rotated non-Dorsazo portrait camera (886x1080) swaps the axes. ballX becomes
            // y+460, in [610, 660), and ballY becomes x+90, in [240, 690).
            if (!isDorsazoModel() && orientation == 270) {
                ballX = y + 460;
                ballY = x + 90;
            }
            final Balls pScrollableBackground = new Balls(vX, vY, ballX, ballY, mITextureRegions.get(i), this.getVertexBufferObjectManager());
            mBallList.add(pScrollableBackground);
            scene.attachChild(pScrollableBackground);
        }
        scene.setTouchAreaBindingOnActionDownEnabled(true);
        // Fires every 0.002 s and only checks stop; the countdown itself is countDownTimerHandler,
        // registered next.
        TimerHandler timerHandler = new TimerHandler(0.002f, true, this);
        scene.registerUpdateHandler(timerHandler);
        scene.registerUpdateHandler(countDownTimerHandler);
        return scene;
    }

    /**
     * Callback of the idle timer from onCreateScene. It removes that timer only when stop is
     * exactly 0, which happens on the same countdown tick that finishes the activity.
     */
    @Override
    public void onTimePassed(TimerHandler pTimerHandler) {
        if (this.stop == 0) {
            this.scene.unregisterUpdateHandler(pTimerHandler);
            Log.d("GameActivity", "unregisterUpdateHandler");
        }
    }

    /**
     * Passes proxy service callbacks to the activity through a weak reference, so the client does
     * not keep a finished activity alive; each callback returns early once the activity is gone. A
     * stop or a player crash finishes the activity, and a new connection sends the ready message.
     */
    private static class BallsGameClient extends DorsazoGameClient {
        private WeakReference<BallGameActivity> mHostActivity;

        public BallsGameClient(BallGameActivity activity) {
            mHostActivity = new WeakReference<>(activity);
        }

        @Override
        protected void onStop() {
            Log.d("lk", "[BallGameActivity] BallsGameClient onStop");
            BallGameActivity activity = mHostActivity.get();
            if (activity == null) {
                return;
            }
            activity.finish();
        }

        @Override
        protected void onPause() {
            BallGameActivity activity = mHostActivity.get();
            if (activity == null) {
                return;
            }
        }

        @Override
        protected void onResume() {
            BallGameActivity activity = mHostActivity.get();
            if (activity == null) {
                return;
            }
        }

        @Override
        protected void onConnctionChanged(boolean connected) {
            super.onConnctionChanged(connected);
            BallGameActivity activity = mHostActivity.get();
            if (connected && activity != null) {
                Log.d("lk", "#############################################");
                // The ready message carries the sid and gid from the start data and the screen id
                // from the intent.
                activity.sendIMMessage(JsonParse.setReadyJsonData(activity.receivedSid, activity.receivedGid, activity.mScreenId));
            }
        }


        @Override
        public void onStart(StartParams params) {
        }

        @Override
        protected void onPlayerCrash() {
            Log.d("lk", "[BallGameActivity] BallsGameClient  onPlayerCrash");
            BallGameActivity activity = mHostActivity.get();
            if (activity == null) {
                return;
            }
            activity.finish();
        }


        @Override
        protected void onReceiveImMessage(String jid, String message) {
            BallGameActivity activity = mHostActivity.get();
            if (activity == null) {
                return;
            }
        }
    }

    /**
     * Request code 0 is the result screen started by the run timer. Result code 1 from it ends the
     * game; any other result only resets the LED to normal.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("GameActivity", "requestCode:" + requestCode + "    resultCode:" + resultCode);
        GameApplication.setLedState(LED_NORMAL);
        if (requestCode == 0 && resultCode == 1) {
            Log.d(TAG, "onActivityResult  finish");
            finishActivity();
        }
    }

    /**
     * Reports the end of play with no delay and disconnects from the proxy. It then clears
     * isFinished, so a later dsg_event no longer starts the game while finish takes effect.
     */
    private void finishActivity() {
        if (mBallsGameClient != null) {
            Log.d("GameActivity", "sendPlayEndDelay");
            mBallsGameClient.sendPlayEndDelay(0);
            Log.d(TAG, "[BallGameActivity][finishActivity]disconnectProxyService");
            mBallsGameClient.disconnectProxyService(this);
        }
        isFinished = false;
        finish();
    }

    /**
     * AndEngine inflates this layout, and initBindView finds its overlay views in the same layout.
     */
    @Override
    protected int getLayoutID() {
        Log.d("BallGameActivity", "getLayoutID: ");
        return R.layout.activity_blue_balls;

    }

    @Override
    protected int getRenderSurfaceViewID() {
        Log.d("BallGameActivity", "getRenderSurfaceViewID: ");

        return R.id.gameSurfaceView;
    }


    /**
     * Counts down once per second from stop = 15 before the game starts. With 2 seconds left, it
     * asks for the next round to be prepared unless the game has started; at 0, it releases the
     * music and finishes. The start handler unregisters it, so a dsg_event normally cuts it short.
     */
    CountDownTimerHandler countDownTimerHandler = new CountDownTimerHandler(1.f,
            true, new ITimerCallback() {
        @Override
        public void onTimePassed(TimerHandler pTimerHandler) {
            stop = stop - 1;
            Log.i(TAG, "stop：" + stop);
            if (stop == 2 && !isGameStart) {
                mBallsGameClient.sendReadyPrepareNextDelay(0);
            }
            if (stop <= 0) {
                releaseMusic();
                finishActivity();
            }
        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Plain TimerHandler subclass that gives the countdown its own type.
     */
    class CountDownTimerHandler extends TimerHandler {
        public CountDownTimerHandler(float pTimerSeconds, boolean pAutoReset, ITimerCallback pTimerCallback) {
            super(pTimerSeconds, pAutoReset, pTimerCallback);
        }
    }

    /**
     * Shared frame counter for the ball texture openers; addOnResource resets it to 0.
     */
    int index = 0;
    /**
     * Created on the thread that builds the activity, so a start message from the IM listener is
     * handled on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Starting the game first stops the countdown, so the activity no longer ends on its
            // own; then the start music is swapped for the run music and two timers are added.
            if (msg.what == FLAT_START_GAME) {
                GameApplication.setLedState(LED_WORKING);
                scene.unregisterUpdateHandler(countDownTimerHandler);
                if (mMusicStart != null && mMusicStart.isPlaying()) {
                    mMusicStart.stop();
                    mMusicStart.release();
                }
                if (mMusicRun != null && !mMusicRun.isPlaying()) {
                    mMusicRun.play();
                }
                Log.d("lk", " play game   ############################################# mCurrentPrizeId :" + mCurrentPrizeId);
                // Ball step every 0.0042 s, with bounds taken from the camera size. For landscape
                // the bounds are 858-180=678 by 860-168=692; for non-Dorsazo portrait,
                // 886-220=666 by 1080-260=820.
                scene.registerUpdateHandler(new TimerHandler(0.0042f, true, new ITimerCallback() {
                    @Override
                    public void onTimePassed(TimerHandler pTimerHandler) {
                        // Each tick steps every ball within the bounds for the current layout;
                        // isGameStart becomes true on the first tick that has at least one ball.
                        for (int i = 0; i < mBallList.size(); i++) {
                            if (orientation == 90 || orientation == 0) {
                                ((Balls) (mBallList.get(i))).MoveBall(CAMERA_WIDTH - 180, CAMERA_HEIGHT - 168);
                            } else {
                                // Portrait bounds for boards matched by isDorsazoModel are
                                // 1080-240=840 by 876-100=776 with the default camera.
                                if (!isDorsazoModel()) {
                                    ((Balls) (mBallList.get(i))).MoveBall(CAMERA_WIDTH - 220, CAMERA_HEIGHT - 260);
                                } else {
                                    ((Balls) (mBallList.get(i))).MoveBall(CAMERA_WIDTH - 240, CAMERA_HEIGHT - 100);
                                }
                            }
                            isGameStart = true;
                        }
                    }
                }));
                // Ticks once per second from runCount = 6. At 2 it sends the prepare request only
                // if no ball has moved yet, and at 0 it opens the result screen; the timer keeps
                // running afterwards, but startActivity blocks a second launch.
                scene.registerUpdateHandler(new TimerHandler(1.0f, true, new ITimerCallback() {
                    @Override
                    public void onTimePassed(TimerHandler pTimerHandler) {
                        runCount = runCount - 1;
                        Log.i(TAG, "runCount：" + runCount);
                        if (runCount == 2 && !isGameStart) {
                            mBallsGameClient.sendReadyPrepareNextDelay(0);
                        }
                        if (runCount == 0 && !startActivity) {
                            Log.d(TAG, "isGameStart:" + isGameStart + "step 2");
                            if (BallGameActivity.this.mMusicRun != null && BallGameActivity.this.mMusicRun.isPlaying()) {
                                BallGameActivity.this.mMusicRun.stop();
                                BallGameActivity.this.mMusicRun.release();
                            }
                            GameApplication.setLedState(LED_END);
                            Intent intent = new Intent();
                            intent.setClass(BallGameActivity.this, BallsResultActivity.class);
                            Bitmap toastBarBitmap = mImageManager.getToastBarBitmap();
                            // The result screen receives a reminder time of 6000, the orientation,
                            // the result text when prizes exist, and the toast bar as PNG bytes.
                            intent.putExtra("mReminderTime", 6000);
                            intent.putExtra("orientation", orientation);
                            if (!mAwardTitle.isEmpty()) {
                                // A title equal to this fixed string takes the unwin branch; any
                                // other title sends the description followed by the title.
                                if (mAwardTitle.get(mCurrentPrizeId).equals("谢谢惠顾")) {
                                    // Without the optional unwin prompt the normal toast bar stays.
                                    Bitmap unWinBitmap = mImageManager.getUnWinToastBarBitmap();
                                    if (unWinBitmap != null) {
                                        toastBarBitmap = unWinBitmap;
                                    }
                                    intent.putExtra("result", "\n\n" + mAwardTitle.get(mCurrentPrizeId) + "\n\n再接再厉！！！");
                                } else {
                                    intent.putExtra("result", "\n\n获得\t" + mAwardDescription.get(mCurrentPrizeId) + "\n\n" + mAwardTitle.get(mCurrentPrizeId));
                                }
                            }
                            intent.putExtra("bitmap", bitmap2Bytes(toastBarBitmap));
                            // Without prizes there is no title, and no result is sent, as in the
                            // hotwind draw.
                            String title = mAwardTitle.isEmpty() ? "" : mAwardTitle.get(mCurrentPrizeId);
                            Log.d(TAG, "sendReadyPrepareNextDelay:" + title + "   receivedSid:" + receivedSid + "  receivedGid:" + receivedGid + "  mScreenId:" + mScreenId);
                            // This prepare request is sent whatever isGameStart holds.
                            mBallsGameClient.sendReadyPrepareNextDelay(0);
                            Log.d(TAG, "sendImMessage   setResultJsonData mCurrentPrizeId:"+ mCurrentPrizeId +"  mAwardTitle.get(mCurrentPrizeId):"+title);
                            if (!mAwardTitle.isEmpty()) {
                                sendIMMessage(JsonParse.setResultJsonData(title, 1, receivedGid, receivedSid, mScreenId));
                            }
                            // Request code 0 is the value onActivityResult checks for on return.
                            startActivityForResult(intent, 0);
                            startActivity = true;
                        }
                    }
                }));
            }
        }
    };


    /**
     * Encodes the bitmap as PNG in memory for an intent extra; PNG is lossless, so the quality
     * value of 100 has no effect.
     */
    public byte[] bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Opens a file by name from the app's external files directory, or returns null when it does
     * not exist; the texture openers call it for downloaded frames and backgrounds.
     */
    public InputStream open(String name) throws IOException {
        synchronized (this) {
            InputStream input = null;
            File dir = getExternalFilesDir(null);
            File file = new File(dir, name);
            Log.d("lk", "file2:" + file.getAbsolutePath());
            if (file.exists()) {
                input = new FileInputStream(file);
                return input;
            } else {
                return null;
            }
        }
    }

    /**
     * Loads the music, then 24 ball frames and the background. Frame names carry _h for
     * orientation 0 or 90 and are plain for 270. Each frame opener ignores the loop variable and
     * reads the shared index, which advances on every open call and wraps to 0 past the last name.
     * An IOException stops the rest of the loading and is only logged.
     */
    private void addOnResource() {
        index = 0;
        MusicFactory.setAssetBasePath("sfx/");
        addMITextureRegions();
        try {
            this.mMusicStart = MusicFactory.createMusicFromAsset(this.getMusicManager(), this, "game_bg.ogg");
            this.mMusicRun = MusicFactory.createMusicFromAsset(this.getMusicManager(), this, "game_coins_fly.ogg");
            final ArrayList<String> frameFiles = new ArrayList<>();
            if (orientation == 90 || orientation == 0) {
                for (int i = 1; i < 25; i++) {
                    frameFiles.add("qiu" + i + "_h.png");
                }
            } else if (orientation == 270) {
                for (int i = 1; i < 25; i++) {
                    frameFiles.add("qiu" + i + ".png");
                }
            }
            for (int i = 0; i < frameFiles.size(); i++) {
                final ITexture mFaceTexture1 = new BitmapTexture(this.getTextureManager(), new IInputStreamOpener() {
                    @Override
                    public InputStream open() throws IOException {
                        // The wrap keeps the index within the name list, even when a texture opens
                        // its stream more than once.
                        if (index > frameFiles.size() - 1) {
                            index = 0;
                        }
                        if (isDownloadFinish) {
                            return BallGameActivity.this.open(frameFiles.get(index++));
                        } else {
                            return getAssets().open("gfx/" + frameFiles.get(index++));
                        }
                    }
                });
                mFaceTexture1.load();
                // set replaces the placeholder slot that addMITextureRegions added; without those
                // 24 slots, set would throw.
                mITextureRegions2.set(i, TextureRegionFactory.extractFromTexture(mFaceTexture1));
                mITextureRegions.add(mITextureRegions2.get(i));
            }
            // Downloaded files are used only for Dorsazo boards with finished downloads. The one
            // exception is the non-Dorsazo landscape image with finished downloads; everything
            // else comes from the bundled gfx assets.
            final ITexture backgroundTexture = new BitmapTexture(this.getTextureManager(), new IInputStreamOpener() {
                @Override
                public InputStream open() throws IOException {
                    if (isDorsazoModel()) {
                        Log.d(STAG, "isDorsazoModel:true");
                        if (isDownloadFinish) {
                            if (orientation != 90 && orientation != 0) {
                                Log.d(STAG, "if isDownloadFinish:true ");
                                return BallGameActivity.this.open("limit_bg.png");
                            } else {
                                Log.d(STAG, "if isDownloadFinish:true orientation == 90 || orientation == 0");
                                return BallGameActivity.this.open("limit_bg_h.jpg");
                            }
                        } else {
                            if (orientation != 90 && orientation != 0) {
                                Log.d(STAG, "if isDownloadFinish:false");
                                return getAssets().open("gfx/limit_bg.png");
                            } else {
                                Log.d(STAG, "if isDownloadFinish:false orientation == 90 || orientation == 0");
                                return getAssets().open("gfx/limit_bg_h.jpg");
                            }
                        }
                    } else {
                        Log.d(STAG, "isDorsazoModel:false");
                        if (isDownloadFinish) {
                            if (orientation != 90 && orientation != 0) {
                                Log.d(STAG, "else isDownloadFinish:true");
                                return getAssets().open("gfx/limit_bg.png");
                            } else {
                                Log.d(STAG, "else isDownloadFinish:true orientation == 90 || orientation == 0");
                                return BallGameActivity.this.open("limit_bg_h.jpg");
                            }
                        } else {
                            if (orientation != 90 && orientation != 0) {
                                Log.d(STAG, "else isDownloadFinish:false");
                                return getAssets().open("gfx/limit_bg.png");
                            } else {
                                Log.d(STAG, "else isDownloadFinish:false orientation == 90 || orientation == 0");
                                return getAssets().open("gfx/limit_bg_h.jpg");
                            }
                        }
                    }
                }
            }, TextureOptions.NEAREST_PREMULTIPLYALPHA);
            backgroundTexture.load();
            this.mBackgroundTexture = TextureRegionFactory.extractFromTexture(backgroundTexture);
        } catch (final IOException e) {
            Debug.e(e);
        }
    }


    /**
     * Appends the 24 region fields in order, giving mITextureRegions2 one slot per frame for
     * addOnResource to replace by index. It has to run before the frame loop, and a second call
     * would append 24 more slots.
     */
    private void addMITextureRegions() {
        mITextureRegions2.add(mBallTextureRegion1);
        mITextureRegions2.add(mBallTextureRegion2);
        mITextureRegions2.add(mBallTextureRegion3);
        mITextureRegions2.add(mBallTextureRegion4);
        mITextureRegions2.add(mBallTextureRegion5);
        mITextureRegions2.add(mBallTextureRegion6);
        mITextureRegions2.add(mBallTextureRegion7);
        mITextureRegions2.add(mBallTextureRegion8);
        mITextureRegions2.add(mBallTextureRegion9);
        mITextureRegions2.add(mBallTextureRegion10);
        mITextureRegions2.add(mBallTextureRegion11);
        mITextureRegions2.add(mBallTextureRegion12);
        mITextureRegions2.add(mBallTextureRegion13);
        mITextureRegions2.add(mBallTextureRegion14);
        mITextureRegions2.add(mBallTextureRegion15);
        mITextureRegions2.add(mBallTextureRegion16);
        mITextureRegions2.add(mBallTextureRegion17);
        mITextureRegions2.add(mBallTextureRegion18);
        mITextureRegions2.add(mBallTextureRegion19);
        mITextureRegions2.add(mBallTextureRegion20);
        mITextureRegions2.add(mBallTextureRegion21);
        mITextureRegions2.add(mBallTextureRegion22);
        mITextureRegions2.add(mBallTextureRegion23);
        mITextureRegions2.add(mBallTextureRegion24);
        Log.d("BallGameActivity", "addMITextureRegions: ");
    }

    /**
     * Called by BallsResourceManager after asyncLoad; it relies on userIcon having been set by
     * initBindView on the same resume.
     */
    @Override
    public void onLoadFinish() {
        userIcon.setImageBitmap(mImageManager.getUserICONBitmap());
    }

    @Override
    public void onLoadFailed() {
        Log.e("lk", "load user icon failed");
    }

    /**
     * Sends a JSON string to SERVER_JID; any exception is printed and dropped, so the caller never
     * learns that a send failed.
     */
    private void sendIMMessage(String message) {
        try {
            imClient.sendMessage(SERVER_JID, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only on dsg_event commands. The first location entry becomes mCurrentPrizeId before
     * FLAT_START_GAME is posted, so the start handler and the run timer read the new value.
     * Nothing is posted once finishActivity has run, and malformed JSON is printed and ignored.
     */
    private ImListener imListener = new ImListener() {
        @Override
        public void onReceiveMessage(String from, String message) {
            Log.d("lk", "[BallGameActivity][onReceiveMessage] message : " + message);
            if (message == null) return;
            // parse protocol
            try {
                JSONObject jsonObject = new JSONObject(message);
                String cmd = jsonObject.getString("cmd");
                if (TextUtils.equals("dsg_event", cmd)) {
                    List<String> locationList = JsonParse.parseServiceDataByJson(message);
                    mCurrentPrizeId = Integer.parseInt(locationList.get(0));
                    Message msg = new Message();
                    msg.what = FLAT_START_GAME;
                    if (isFinished) {
                        handler.sendMessage(msg);
                    }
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

        @Override
        public void onImStatusChange(String jid, String status) {
        }
    };

    public boolean isScreenOriatationPortrait(Context context) {
        return false;
    }
}
