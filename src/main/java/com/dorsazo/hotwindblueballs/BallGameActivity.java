/*
 * Runs a bubble-draw screen on the AndEngine game loop. It sizes the camera from the launch
 * intent's orientation and the device model, loads ball and frame textures from downloaded files
 * or bundled assets, and places the balls inside a frame. A one-second countdown closes the screen
 * unless an IM message naming a valid prize index arrives first. That message goes to the handler,
 * which stops the countdown, starts the ball motion and, after eight one-second ticks, opens the
 * result screen with the prize text and a prompt bitmap. The proxy game client connects during
 * resource creation and reconnects on resume after a pause.
 */
package com.dorsazo.hotwindblueballs;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsazo.hotwindbean.Info;
import com.dorsazo.hotwindgame.R;
import com.dorsazo.player.server.DorsazoGameClient;
import com.dorsazo.server.client.ImClient;
import com.dorsazo.server.client.ImListener;
import com.dorsazo.utils.JsonParse;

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
 * Implements the fast timer callback, which unregisters its own handler once the countdown reaches
 * zero, and the resource manager's load listener, which fills in the user icon.
 */
public class BallGameActivity extends SimpleLayoutGameActivity implements
		ITimerCallback,BallsResourceManager.LoadLinstener {

	/**
	 * Message code that the IM listener posts to the handler to start the draw.
	 */
	private static final int FLAT_START_GAME = 3;
	private static final String TAG = "GameActivity";
	/**
	 * Camera size defaults. onCreateEngineOptions may replace them, and the move timer derives the
	 * ball bounds from them.
	 */
	private int CAMERA_WIDTH = 1080;
	private int CAMERA_HEIGHT = 1484;
	private Scene scene;
	/**
	 * Scratch velocity, overwritten for each ball that onCreateScene creates.
	 */
	private float vX = 0;
	private float vY = 0;
	/**
	 * 泡泡集合
	 */
	private List<Object> mBallList = new ArrayList<Object>();

	/**
	 * Index into mAwardTitle and mAwardDescription. It is set only after the IM listener has
	 * checked that it is within both lists.
	 */
	private int mCurrentPrizeId;
	private BallsResourceManager mImageManager;

	private BallsGameClient mBallsGameClient = new BallsGameClient(this);
	/**
	 * Game and session ids from the launch data, sent back in the ready and result messages.
	 */
	private String receivedGid = null;
	private String receivedSid = null;
	private long mScreenId;

	private static final String SERVER_JID = "cloudapi-engine";


	private Music mMusicStart = null;
	private Music mMusicRun = null;

	/**
	 * Parallel lists filled from the prize list in launch order, so one index picks a title and
	 * its matching description.
	 */
	private ArrayList<String> mAwardTitle = new ArrayList<String>();
	private ArrayList<String> mAwardDescription = new ArrayList<String>();

	/**
	 * Seconds left on the waiting countdown. At 4 a ready-prepare is sent, and at 0 the screen
	 * ends.
	 */
	private int stop = 15;
	/**
	 * Guards the result launch, so runCount reaching 0 opens the result screen only once.
	 */
	private boolean startActivity = false;
	private String model = Build.MODEL;
	/**
	 * Seconds the balls run after the start message before the result screen opens.
	 */
	private int runCount = 8;
	/**
	 * Set by the move timer once it has moved a ball. It gates both ready-prepare sends.
	 */
	private boolean isGameStart = false;
	private int mScrenWidth = 1920;
	private int mScrenHeight = 1080;
	/**
	 * True selects downloaded files in external storage, false selects bundled assets. The intent
	 * default is false.
	 */
	private boolean isDownloadFinish = true;
	/**
	 * Records that onPauseGame dropped the proxy link, so onResumeGame reconnects only after a
	 * pause and not on the first resume.
	 */
	private boolean mProxyDisconnected = false;
    private ImClient imClient = null;

	/**
	 * Runs before resources and scene, so the orientation and camera size fixed here drive every
	 * later layout and texture choice. It also registers the IM listener and reads the launch
	 * extras. A missing orientation extra becomes 0, which is handled the same way as 90.
	 */
	@Override
	public EngineOptions onCreateEngineOptions() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		imClient = ImClient.getInstance(this);
		Log.d("lk", "[BallGameActivity][onCreate] setImListener....");
		imClient.setImListener(imListener, null);
		mScrenWidth = dm.widthPixels;
		mScrenHeight = dm.heightPixels;

		Intent intent = getIntent();
		data = intent.getStringExtra("data");
		mScreenId = intent.getLongExtra("mScreenId", 0);
		orientation = intent.getIntExtra("orientation", 0);

		// On Dorsazo models a portrait configuration forces 270 whatever the intent said.
		if(isDorsazoModel() && isScreenOriatationPortrait(this)) {
			orientation  = 270;
		}
		// Order matters: the 720 width is overridden by the landscape size, and the final block
		// overrides both for non-Dorsazo portrait. Example: an Dorsazo portrait screen 720 wide
		// gets a 720x1484 camera; any 0 or 90 orientation gets 858x860.
		if (mScrenWidth == 720) {
			CAMERA_WIDTH = 720;
		}
		if (orientation == 90 || orientation == 0) {
			CAMERA_WIDTH = 858;
			CAMERA_HEIGHT = 860;
		}
		isDownloadFinish = intent.getBooleanExtra("isDownloadFinish",false);
		Log.d(TAG, "data:" + data);

		if (!isDorsazoModel() && orientation == 270) {
			CAMERA_WIDTH = 886;
			CAMERA_HEIGHT = 1080;
		}

		final Camera camera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);

		Log.d(TAG, "MODEL:"+model+"   isDownloadFinish:"+isDownloadFinish+ "CAMERA_WIDTH："+ CAMERA_WIDTH+"   CAMERA_HEIGHT:"+ CAMERA_HEIGHT);

		// The engine is always portrait-fixed at exactly the camera size. Orientation only changes
		// the sizes, textures and view layout.
		final EngineOptions engineOptions = new EngineOptions(true,
				ScreenOrientation.PORTRAIT_FIXED, new FixedResolutionPolicy(
						CAMERA_WIDTH, CAMERA_HEIGHT), camera);
		engineOptions.getAudioOptions().setNeedsMusic(true);

		return engineOptions;
	}

	/**
	 * Loads textures and music, starts the looping start music, opens the proxy link and parses
	 * the launch data. The data string has a fixed 25 characters cut from the front and 2 from the
	 * end before JSON parsing, so it must be at least 27 characters long. An empty or null string
	 * leaves info null and the prize lists empty.
	 */
	@Override
	protected void onCreateResources() {

		addOnResource();

		if (mMusicStart != null) {

			if (!mMusicStart.isPlaying()) {
				mMusicStart.play();
				mMusicStart.setLooping(true);
			}
		}


		// First proxy connection. Once the client connects, onConnctionChanged sends the ready
		// message.
		mBallsGameClient.connectProxyService(this);

		if(!TextUtils.isEmpty(data)) {
			info = JsonParse.parseStartDataByJson(data.substring(25,data.length()-2));
			receivedGid = info.getGid();
			receivedSid = info.getSid();

			ArrayList<Info.PrizeInfo> list = info.getPrizelist();
			if (list != null && !list.isEmpty()) {
				for (Info.PrizeInfo prizeInfo : list) {
					mAwardTitle.add(prizeInfo.getRewardName());
					mAwardDescription.add(prizeInfo.getRewardDescription());
					Log.d(TAG, "[mAwardTitle]:"+mAwardTitle.toString()+"[mAwardDescription]:"+mAwardDescription);
				}
			}
		}

	}

	/**
	 * Dorsazo hardware is recognized by exact model names, model prefixes, or ModelUtils.isModel.
	 */
	private boolean isDorsazoModel() {
		return TextUtils.equals(model, "dorsazo-jk3188-a")
				|| TextUtils.equals(model, "dorsazo-jk3288-a")
				|| TextUtils.equals(model, "dorsazo-jk3288-c")
				|| model.startsWith("st-tx3288") || model.startsWith("st-p212-01")|| ModelUtils.isModel(model);
	}

	/**
	 * Drops the proxy link on every pause and records that, so the next resume restores it.
	 */
	@Override
	public synchronized void onPauseGame() {
		Log.d(TAG, "disconnectProxyService");

		mBallsGameClient.disconnectProxyService(this);
		mProxyDisconnected = true;
		super.onPauseGame();

	}

	/**
	 * Rebuilds the view-side state on each resume. Order matters: the resource manager and views
	 * must exist before setUserInfo, which uses mImageManager and userName, and asyncLoad comes
	 * last so that onLoadFinish finds userIcon already bound.
	 */
	@Override
	public synchronized void onResumeGame() {
		super.onResumeGame();
		if (mProxyDisconnected) {
			mProxyDisconnected = false;
			mBallsGameClient.connectProxyService(this);
		}
		initBallsResourceManager();

		// Picks the size suffix for the layout keys in the launch data. 1364 is tested last and
		// wins: a 1364x720 screen gives "1364", a 1280x720 one gives "720", and any other size
		// gives "1080".
		String pointModel="1080";
		if(mScrenWidth == 720 || mScrenHeight == 720 ){
			pointModel = "720";
		}

		if(mScrenWidth == 1364 || mScrenHeight == 1364){
			pointModel = "1364";
		}

		initBindView();
		setUserInfo(pointModel);
		mImageManager.asyncLoad();

	}

	/**
	 * Stops and releases the start music only while it is playing. A track that is not playing is
	 * left untouched.
	 */
	private void releaseMusic() {
		if (mMusicStart != null) {
			if (mMusicStart.isPlaying()) {
				mMusicStart.stop();
				mMusicStart.release();
			}
		}
	}

	private void initBallsResourceManager() {
		mImageManager = BallsResourceManager.getInstance(this);
		mImageManager.setLoadLinstener(this);
	}

	/**
	 * True when the current resource configuration is portrait. onCreateEngineOptions uses this to
	 * force 270 on Dorsazo models.
	 */
	public boolean isScreenOriatationPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Places the game surface and picks the frame background according to model, orientation and
	 * download state.
	 */
	private void initBindView() {
		Log.d("lk", "initBindView step 1");
		FrameLayout mUserFrameLayout = (FrameLayout) findViewById(R.id.mUserFrameLayout);

		if (!isDorsazoModel()) {

			// For non-Dorsazo portrait, the frame is laid out with width and height swapped and
			// turned 270 degrees about its top-left corner. The turn lifts it above the screen, so
			// it is then shifted down by the screen height to bring it back into view.
			if (orientation == 270) {
				LayoutParams params = null;
				if (orientation == 270) {
					params = new LayoutParams(mScrenHeight, mScrenWidth);
				} else {
					params = new LayoutParams(mScrenWidth, mScrenHeight);
				}
				mUserFrameLayout.setPivotX(0);
				mUserFrameLayout.setPivotY(0);
				mUserFrameLayout.setRotation(270);
				mUserFrameLayout.setTranslationY(mScrenHeight);
				mUserFrameLayout.setLayoutParams(params);
			}
		}

		LayoutParams mGameSurfaceFrameLayout = (LayoutParams) findViewById(R.id.gameSurfaceView).getLayoutParams();
		Bitmap unWinToastBarBitmap = null;

		BitmapDrawable bitmapDrawable = null;
		// Reads bg.png, or bg_h.jpg for orientations 0 and 90, from external files. A missing or
		// undecodable file leaves a null bitmap inside the drawable.
		if(getExternalFilesDir(null)!=null){

			String img = getExternalFilesDir(null).getAbsolutePath()+ File.separator+"bg.png";
			if(orientation == 90 || orientation == 0){
				img = getExternalFilesDir(null).getAbsolutePath()+ File.separator+"bg_h.jpg";
			}
			unWinToastBarBitmap = getDiskBitmap(img);
			bitmapDrawable = new BitmapDrawable(getResources(),unWinToastBarBitmap);
		}
		// Dorsazo models use the downloaded background only when the download has finished;
		// otherwise they use bundled drawables. Non-Dorsazo models use bundled drawables in both
		// download states.
		if(isDorsazoModel()){

			if(isDownloadFinish){

				Log.d("BitmapDrawable", "bitmapDrawable:"+bitmapDrawable);

				mUserFrameLayout.setBackground(bitmapDrawable);
			}else{
				Log.d("BitmapDrawable", "BitmapDrawable step 2");
				if( orientation == 90 || orientation == 0 ){
					mUserFrameLayout.setBackgroundResource(R.drawable.bjballs_h);

				}else{

					mUserFrameLayout.setBackgroundResource(R.drawable.bg_hot_hv);
				}
			}
			// Landscape places the surface 178 px from the left and 68 px from the top. Portrait
			// centres it, with a 162 px top margin on Dorsazo and a 108 px left margin on other
			// models.
			if(orientation == 90 || orientation == 0){

				mGameSurfaceFrameLayout.gravity = Gravity.LEFT;
				mGameSurfaceFrameLayout.leftMargin = 178;
				mGameSurfaceFrameLayout.topMargin = 68;
			}else{

				mGameSurfaceFrameLayout.gravity = Gravity.CENTER;
				mGameSurfaceFrameLayout.topMargin = 162;
			}
		} else {

			if(isDownloadFinish){
				if(orientation == 90 || orientation == 0){

					mUserFrameLayout.setBackgroundResource(R.drawable.bjballs_h);
				}else{

					mUserFrameLayout.setBackgroundResource(R.drawable.bjballs_v);
				}


			}else{
				if(orientation == 90 || orientation == 0){

					mUserFrameLayout.setBackgroundResource(R.drawable.bjballs_h);
				}else {

					mUserFrameLayout.setBackgroundResource(R.drawable.bjballs_v);
				}

			}
				if(orientation == 90 || orientation == 0){

					mGameSurfaceFrameLayout.gravity = Gravity.LEFT;
					mGameSurfaceFrameLayout.leftMargin = 178;
					mGameSurfaceFrameLayout.topMargin = 68;
				}else{

					mGameSurfaceFrameLayout.gravity = Gravity.CENTER;
					mGameSurfaceFrameLayout.leftMargin = 108;
				}
		}

		userIcon = (ImageView) findViewById(R.id.userIcon);
		userName = (TextView) findViewById(R.id.userName);

	}
	/**
	 * Returns null when the file is absent or when decoding throws, since the exception is
	 * swallowed.
	 */
	private Bitmap getDiskBitmap(String pathString)
	{
		Bitmap bitmap = null;
		try
		{
			File file = new File(pathString);
			if(file.exists())
			{
				bitmap = BitmapFactory.decodeFile(pathString);
			}
		} catch (Exception e)
		{
		}

		return bitmap;
	}
	/**
	 * Does nothing until the launch data has been parsed. Each size lookup uses the pointModel
	 * suffix, for example "userIcon_Width_720" on a 720 screen. The icon size goes to the resource
	 * manager, while the name coordinates are only logged and the name is shown in black.
	 */
	private void setUserInfo(String pointModel) {

		if (info == null) {
			return;
		}
		Info.UserInfo userInfo = info.getUserInfo();
		if (userInfo != null) {

			if(info.getUser_icon_p() != null) {
				float userIcon_Width_N = info.getUser_icon_p().get("userIcon_Width_"+pointModel);
				float userIcon_Height_N = info.getUser_icon_p().get("userIcon_Height_"+pointModel);
				mImageManager.setUserICONUrl(userInfo.getUserImage(), (int)userIcon_Width_N,
						(int)userIcon_Height_N);
			}
			if(info.getUser_name_p() != null) {
				float user_name_x_N = info.getUser_name_p().get("user_name_x_"+pointModel);
				float user_name_y_N = info.getUser_name_p().get("user_name_y_"+pointModel);
				Log.d("lk","userName:"+userInfo.getUserName()+"X:"+user_name_x_N+"Y:"+user_name_y_N);
				userName.setText(userInfo.getUserName());
				userName.setTextColor(Color.BLACK);
			}

		}
		// The toast bar comes from the prompt key for this size. The unwin prompt is optional and
		// is registered only when present.
		if(info.getPrompt() != null){
			mImageManager.setToastBarUrl(info.getPrompt().get("prompt_"+pointModel),mScrenWidth,mScrenHeight);

			String prompt_unwin = info.getPrompt().get("prompt_unwin");
			Log.d("GameView", "prompt_unwin:"+prompt_unwin);
			if(!TextUtils.equals(prompt_unwin,null)){
				Log.d("GameView", "prompt_unwin: step 2");
				mImageManager.setUnWinToastBarUrl(prompt_unwin,mScrenWidth,mScrenHeight);
			}
		}

	}

	// 泡泡对象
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

	private ITextureRegion mBackgroundTexture;
	private ITextureRegion mLimitBackgroundTexture;
	/**
	 * Textures of the balls actually placed, in file-name order. onCreateScene makes one ball for
	 * each entry.
	 */
	private ArrayList<ITextureRegion> mITextureRegions = new ArrayList<ITextureRegion>();

	/**
	 * Slot list pre-filled with 24 entries by addMITextureRegions, so that addOnResource can set
	 * each index.
	 */
	private ArrayList<ITextureRegion> mITextureRegions2 = new ArrayList<ITextureRegion>();

	/**
	 * Layers the scene in attach order: background first, then the balls, then the limit overlay
	 * on top. Each ball gets a random speed and spawn point, but movement starts only when the
	 * start message registers the move timer.
	 */
	@Override
	protected Scene onCreateScene() {
		scene = new Scene();
		Sprite backgroundSprite = new Sprite(0, 0, mBackgroundTexture,
				getVertexBufferObjectManager());
		scene.attachChild(backgroundSprite);
		Log.d("lk", "mITextureRegions size:" + mITextureRegions.size());
		for (int i = 0; i < mITextureRegions.size(); i++) {

			//区分速度方向
			if((new Random().nextInt(99)+1)%2==0){
				vX = (float) (Math.random()*1.0+2.3);
				vY = (float) (Math.random()*1.0+2.3);
			}else{
				vX = -(float) (Math.random()*1.0+2.3);
				vY = -(float) (Math.random()*1.0+2.3);
			}
			vX+=1;
			vY+=1;

			// Y is in [150, 600) and X in [150, 200). Default layout: x in [1070, 1120), y in
			// [250, 700). Landscape: x in [610, 660), y in [200, 650). Non-Dorsazo portrait swaps
			// the roles: y in [610, 660), x in [240, 690).
			int Y = (int)(Math.random()*450+150);
			int X= (int)(Math.random()*50+150);
			int x =X+920;
			int y =Y+100;
			if(orientation == 90 || orientation ==0){
				x =X+460;
				y =Y+50;
			}

			if(!isDorsazoModel() && orientation ==270){
				y =X+460;
				x =Y+90;
			}
			Balls ball = new Balls(vX, vY, y, x,
					mITextureRegions.get(i), this.getVertexBufferObjectManager());
			// mBallList keeps the balls for the move timer, which casts each one back to Balls.
			mBallList.add(ball);
			scene.attachChild(ball);
		}
		Sprite limit_backgroundSprite = new Sprite(0, 0, mLimitBackgroundTexture, getVertexBufferObjectManager());
		scene.attachChild(limit_backgroundSprite);

		scene.setTouchAreaBindingOnActionDownEnabled(true);

		/**
		 * 每隔0.0002秒执行onTimePassed()*/
		TimerHandler mTimerHandler = new TimerHandler(0.0002f, true, this);
		scene.registerUpdateHandler(mTimerHandler);

		// The one-second countdown ends the screen unless the start message unregisters it first.
		scene.registerUpdateHandler(countDownTimerHandler);

		return scene;
	}



	/**
	 * Fires on the fast timer and only unregisters that timer once stop is 0. It does no other
	 * work.
	 */
	@Override
	public void onTimePassed(TimerHandler handle) {
		if (stop == 0) {
			scene.unregisterUpdateHandler(handle);
			Log.d(TAG, "unregisterUpdateHandler");
		}

	}

	/**
	 * The result screen is started with request code 0. When it returns result code 1, the play
	 * end is reported and this screen closes; any other code leaves it open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "requestCode:" + requestCode + "    resultCode:" + resultCode);
		if (requestCode == 0 && resultCode == 1) {
			Log.d(TAG, "onActivityResult  finish");

			Log.d(TAG, "sendPlayEndDelay");
			mBallsGameClient.sendPlayEndDelay(0);
			finish();
		}

	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_blue_balls_hw;
	}

	@Override
	protected int getRenderSurfaceViewID() {
		return R.id.gameSurfaceView;
	}

	/**
	 * Holds the activity weakly. onStop and onPlayerCrash close the activity if it is still alive,
	 * and a successful connection sends the ready message.
	 */
	private static class BallsGameClient extends DorsazoGameClient {
		private WeakReference<BallGameActivity> mHostActivity;

		public BallsGameClient(BallGameActivity activity) {
			mHostActivity = new WeakReference<BallGameActivity>(activity);
		}

		@Override
		public void onStart(StartParams params) {
		}

		@Override
		protected void onStop() {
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
		protected void onConnctionChanged(boolean connctionStatus) {
			super.onConnctionChanged(connctionStatus);
			BallGameActivity activity = mHostActivity.get();

			// On connect, reports readiness using the session id, game id and screen id taken from
			// the launch data.
			if (connctionStatus) {

				Log.d("lk", "#############################################");
				activity.sendIMMessage(JsonParse.setReadyJsonData(
						activity.receivedSid, activity.receivedGid, activity.mScreenId));
			}

		}

		@Override
		protected void onPlayerCrash() {
			BallGameActivity activity = mHostActivity.get();
			if (activity == null) {
				return;
			}
			activity.finish();
		}

		@Override
		protected void onReceiveImMessage(String from, String message) {
			BallGameActivity activity = mHostActivity.get();
			if (activity == null) {
				return;
			}
		}
	}

	/**
	 * PNG is lossless, so the quality of 100 has no effect. The bytes are carried to the result
	 * screen as an intent extra.
	 */
	public byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Opens a file from the app's external files directory, returning null instead of throwing
	 * when the file does not exist.
	 */
	public InputStream open(String fileName) throws IOException {
		synchronized (this) {
			File file = new File(getExternalFilesDir(null), fileName);
			Log.d("lk", "file2:" + file.getAbsolutePath());
			if (file.exists()) {

				return new FileInputStream(file);
			} else {
				return null;
			}

		}
	}

	/**
	 * Position of the next ball file name to open. All ball texture openers share it, and
	 * addOnResource resets it.
	 */
	int index = 0;

	/**
	 * Loads the two music tracks, the ball textures and the two frame textures. Ball files are
	 * qiu1 to qiu24, with the _h suffix for orientations 0 and 90. Any orientation other than 0,
	 * 90 or 270 yields no balls. An IOException skips the rest of the loading and is only logged.
	 */
	private void addOnResource() {
		index = 0;
		MusicFactory.setAssetBasePath("sfx/");
		addMITextureRegions();
		try {
			mMusicStart = MusicFactory.createMusicFromAsset(this.getMusicManager(), this, "game_bg.ogg");
			mMusicRun = MusicFactory.createMusicFromAsset(this.getMusicManager(), this, "game_coins_fly.ogg");
			final ArrayList<String> qius = new ArrayList<String>();
			if (orientation == 90 || orientation == 0){

				for (int i = 1; i < 25; i++) {
					qius.add("qiu" + i + "_h.png");

				}
			}else if (orientation == 270){

				for (int i = 1; i < 25; i++) {
					qius.add("qiu" + i + ".png");
				}
			}
			for (int i = 0; i < qius.size(); i++) {


				// Each opener takes its name from the shared index rather than from i, wrapping to
				// 0 after the last name. Downloaded files come from external storage; otherwise
				// they come from the gfx assets.
				ITexture texture = new BitmapTexture(this.getTextureManager(), new IInputStreamOpener() {
					@Override
					public InputStream open() throws IOException {
						if (index > qius.size() - 1) {
							index = 0;
						}
						if (isDownloadFinish) {
							return BallGameActivity.this.open(qius.get(index++));
						} else {
							return getAssets().open("gfx/" + qius.get(index++));
						}

					}

				});
				texture.load();
				// Replaces the placeholder at i, then appends the same region to the list that
				// onCreateScene draws from.
				mITextureRegions2.set(i, TextureRegionFactory.extractFromTexture(texture));
				mITextureRegions.add(mITextureRegions2.get(i));
			}

			// The background is chosen by model, download state and orientation. For portrait
			// downloads, Dorsazo models read limit_bg.png from external storage, while other
			// models read the bundled gfx/limit_bg.png.
			ITexture texture = new BitmapTexture(this.getTextureManager(), new IInputStreamOpener() {

				@Override
				public InputStream open() throws IOException {
					if (isDorsazoModel()) {
						if (isDownloadFinish) {
							if( orientation == 90 || orientation == 0 ){
								return BallGameActivity.this.open("limit_bg_h.jpg");
							}
							return BallGameActivity.this.open("limit_bg.png");
						}else{
							if( orientation == 90 || orientation == 0 ){
								return getAssets().open("gfx/limit_bg_h.jpg");
							}
							return getAssets().open("gfx/limit_bg_hot_h.png");
						}

					} else {
						if (isDownloadFinish) {
							if( orientation == 90 || orientation == 0 ){
								return BallGameActivity.this.open("limit_bg_h.jpg");
							}
							return getAssets().open("gfx/limit_bg.png");
						}else{
							if( orientation == 90 || orientation == 0 ){
								return getAssets().open("gfx/limit_bg_h.jpg");
							}
							return getAssets().open("gfx/limit_bg_hot_h.png");
						}

					}

				}
			}, TextureOptions.NEAREST_PREMULTIPLYALPHA);
			texture.load();

			mBackgroundTexture = TextureRegionFactory.extractFromTexture(texture);
			// The overlay drawn over the balls. Both model branches pick the same files, so only
			// download state and orientation decide which one is used.
			ITexture limitedTexture = new BitmapTexture(this.getTextureManager(), new IInputStreamOpener() {

				@Override
				public InputStream open() throws IOException {
					if (isDorsazoModel()) {
						if (isDownloadFinish) {
							if( orientation == 90 || orientation == 0 ){
								return BallGameActivity.this.open("limit_bg_h_t.png");
							}
							return BallGameActivity.this.open("limit_bg_hot_t.png");
						}else{
							if( orientation == 90 || orientation == 0 ){
								return getAssets().open("gfx/limit_bg_h_t.png");
							}
							return getAssets().open("gfx/limit_bg_hot_ht.png");
						}
					} else {

						if (isDownloadFinish) {
							if( orientation == 90 || orientation == 0 ){
								return BallGameActivity.this.open("limit_bg_h_t.png");
							}
							return BallGameActivity.this.open("limit_bg_hot_t.png");
						}else{
							if( orientation == 90 || orientation == 0 ){
								return getAssets().open("gfx/limit_bg_h_t.png");
							}
							return getAssets().open("gfx/limit_bg_hot_ht.png");
						}
					}

				}

			}, TextureOptions.NEAREST_PREMULTIPLYALPHA);
			limitedTexture.load();
			mLimitBackgroundTexture = TextureRegionFactory
					.extractFromTexture(limitedTexture);

		} catch (IOException e) {
			Debug.e(e);
		}
	}

	/**
	 * Adds 24 entries from the ball region fields, giving addOnResource one slot for each possible
	 * ball file.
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

	}

	/**
	 * Auto-resetting one-second countdown. stop starts at 15, so after 11 ticks it reaches 4 and a
	 * ready-prepare goes out unless the game has started. After 15 ticks the play end is sent, the
	 * music is released and the screen closes.
	 */
	CountDownTimerHandler countDownTimerHandler = new CountDownTimerHandler(1,
			true, new ITimerCallback() {
		@Override
		public void onTimePassed(TimerHandler pTimerHandler) {
			stop--;
			Log.i(TAG, "stop：" + stop);
			if(stop == 4 && !isGameStart){
				mBallsGameClient.sendReadyPrepareNextDelay(0);
			}
			if (stop == 0) {
				mBallsGameClient.sendPlayEndDelay(0);

				releaseMusic();
				Log.i(TAG, "BallGameActivity finish");
				finish();
			}

		}
	});

	/**
	 * Plain TimerHandler subclass. Keeping it in a field lets the start message unregister the
	 * countdown.
	 */
	class CountDownTimerHandler extends TimerHandler {

		public CountDownTimerHandler(float pTimerSeconds, boolean pAutoReset,
									 ITimerCallback pTimerCallback) {
			super(pTimerSeconds, pAutoReset, pTimerCallback);
		}
	}


	/**
	 * Called by the resource manager after asyncLoad. initBindView binds the icon view before the
	 * load starts.
	 */
	@Override
	public void onLoadFinish() {
		userIcon.setImageBitmap(mImageManager.getUserICONBitmap());
	}

	@Override
	public void onLoadFailed() {
		Log.e("lk", "load user icon failed");

	}

	private Info info;
	private ImageView userIcon;

	private TextView userName;
	private String data;
	private int orientation = 270;

	/**
	 * Created with the activity, so messages are handled on the thread that built it. The start
	 * message stops the countdown, swaps the start music for the running music, and registers two
	 * timers: a fast one that moves each ball within the layout's bounds, and a one-second one
	 * that drives the result.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			if (msg.what == FLAT_START_GAME) {

				scene.unregisterUpdateHandler(countDownTimerHandler);

				if (mMusicStart != null) {

					if (mMusicStart.isPlaying()) {
						mMusicStart.stop();
						mMusicStart.release();
					}
				}
				if(mMusicRun !=null && !mMusicRun.isPlaying()){
					mMusicRun.play();
				}

				Log.d("lk", " play game   ############################################# mCurrentPrizeId :"+mCurrentPrizeId);
				
				scene.registerUpdateHandler(new TimerHandler(0.0015f, true,
						new ITimerCallback() {
							@Override
							public void onTimePassed(TimerHandler pTimerHandler) {
								for (int i = 0; i < mBallList.size(); i++) {
						
									// Bounds per layout, e.g. landscape 858-110=748 by
									// 860-168=692, non-Dorsazo portrait 886-220=666 by
									// 1080-260=820. isGameStart is set only when at least one ball
									// exists.
									if (orientation == 90 || orientation == 0){
										((Balls) (mBallList.get(i))).MoveBall(CAMERA_WIDTH-110,CAMERA_HEIGHT-168);
									}else{
										if (!isDorsazoModel()) {
											((Balls) (mBallList.get(i))).MoveBall(CAMERA_WIDTH-220,CAMERA_HEIGHT-260);
										}else{
											((Balls) (mBallList.get(i))).MoveBall(CAMERA_WIDTH-20,CAMERA_HEIGHT-50);

										}
									}
									isGameStart = true;
								}
							}
						}));

				// runCount starts at 8. At 2 a ready-prepare goes out if no ball has moved, and at
				// 0 the result screen opens, only once because startActivity guards it.
				scene.registerUpdateHandler(new TimerHandler(1, true,
						new ITimerCallback() {
							@Override
							public void onTimePassed(TimerHandler pTimerHandler) {
								runCount--;
								Log.i(TAG, "runCount："+runCount);
								if(runCount == 2 && !isGameStart){
									mBallsGameClient.sendReadyPrepareNextDelay(0);
								}
								if (runCount == 0 && !startActivity) {
									Log.d(TAG, "isGameStart:"+isGameStart+"step 2");

									if (mMusicRun != null) {

										if (mMusicRun.isPlaying()) {
											mMusicRun.stop();
											mMusicRun.release();
										}
									}

									Intent intent = new Intent();
									intent.setClass(BallGameActivity.this,BallsResultActivity.class);
									Bitmap bitmap =mImageManager.getToastBarBitmap();
									intent.putExtra("mReminderTime",6000);
									intent.putExtra("orientation",orientation);

									// For a winning prize, the text holds the description and then
									// the title on separate lines. When the title equals the fixed
									// literal, the text holds that title with the try-again line,
									// and the unwin prompt bitmap is used.
									if (!mAwardTitle.isEmpty()) {
										if (mAwardTitle.get(mCurrentPrizeId).equals("谢谢惠顾")){
											// Without the optional unwin prompt the normal toast bar stays.
											Bitmap unWinBitmap = mImageManager.getUnWinToastBarBitmap();
											if (unWinBitmap != null)
												bitmap = unWinBitmap;
											intent.putExtra("result", "\n\n"+mAwardTitle.get(mCurrentPrizeId)+"\n\n再接再厉！！！");
										}else {
											intent.putExtra("result", "\n\n获得\t"+mAwardDescription.get(mCurrentPrizeId)+"\n\n"+mAwardTitle.get(mCurrentPrizeId));
										}

									}
									// The chosen bitmap travels to the result screen as PNG bytes
									// in an intent extra.
									intent.putExtra("bitmap", bitmap2Bytes(bitmap));
									// Without prizes there is no title, and no result is sent, as
									// in the hotwind draw.
									String title = mAwardTitle.isEmpty() ? "" : mAwardTitle.get(mCurrentPrizeId);
									Log.d(TAG,"sendReadyPrepareNextDelay:"+ title+"   receivedSid:"+receivedSid+"  receivedGid:"+receivedGid+"  mScreenId:"+mScreenId);
									mBallsGameClient.sendReadyPrepareNextDelay(0);
									Log.d(TAG,"sendImMessage   setResultJsonData mCurrentPrizeId:"+mCurrentPrizeId+"  mAwardTitle.get(mCurrentPrizeId):"+title);
									if (!mAwardTitle.isEmpty()) {
										sendIMMessage(JsonParse.setResultJsonData(
												title,
												1, receivedGid, receivedSid,
												mScreenId));
									}
								
									// Request code 0 is the code that onActivityResult checks for.
									BallGameActivity.this.startActivityForResult(intent, 0);
								
									startActivity = true;// 设置状态为true，已跳转
								}
							}
						}));
			}
		}
	};

	/**
	 * Sends to the engine service JID. Any failure is only printed, so callers get no signal.
	 */
	private void sendIMMessage(String result) {

		try {
			imClient.sendMessage(SERVER_JID,result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ImListener imListener = new ImListener() {
		@Override
		public void onConnect() {

		}

		@Override
		public void onDisconnect() {

		}

		@Override
		public void onImStatusChange(String from,String to) {

		}

		// Acts only on dsg_event commands, and the first data item must parse as an index valid in
		// both prize lists. For example, with 3 prizes "2" starts the draw, while "3" or "x" is
		// logged and dropped. A message without cmd raises a JSONException, which is printed.
		@Override
		public void onReceiveMessage(String from, String message) {
			Log.d("lk", "[BallGameActivity][onReceiveMessage] message : " + message);
			if (message == null) {
				return;
			}
			JSONObject reply = null;
			try {
				reply = new JSONObject(message);
				String cmd = reply.getString("cmd");
				if (TextUtils.equals(cmd, "dsg_event")) {
					List<String> dataList = JsonParse.parseServiceDataByJson(message);
					if (dataList == null || dataList.isEmpty()) {
						return;
					}
					int prizeId;
					try {
						prizeId = Integer.parseInt(dataList.get(0));
					} catch (NumberFormatException e) {
						Log.e(TAG, "invalid prize id: " + dataList.get(0));
						return;
					}
					if (prizeId < 0 || prizeId >= mAwardTitle.size()
							|| prizeId >= mAwardDescription.size()) {
						Log.e(TAG, "prize id out of range: " + prizeId);
						return;
					}
					mCurrentPrizeId = prizeId;
					Message msg = new Message();
					msg.what = FLAT_START_GAME;
					// Handing off through the handler runs the start on the handler's thread
					// instead of inside this listener callback.
					handler.sendMessage(msg);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

}
