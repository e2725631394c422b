/*
 * Stands in for the AndEngine game engine (org.andengine, GLES2): the game activity whose content is a layout
 * holding the engine'"'"'s RenderSurfaceView. On create: the engine options, then the layout, then the
 * resources, then the scene; on resume onResumeGame, which ticks the scene'"'"'s update handlers on the
 * main looper with the elapsed seconds; on pause onPauseGame, which stops them. Nothing is drawn.
 */
package org.andengine.ui.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.andengine.audio.music.MusicManager;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.opengl.view.RenderSurfaceView;

public abstract class SimpleLayoutGameActivity extends Activity {
    private static final long FRAME_MS = 16;

    private final Handler mUpdateHandler = new Handler(Looper.getMainLooper());
    private final TextureManager mTextureManager = new TextureManager();
    private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();
    private MusicManager mMusicManager;
    private RenderSurfaceView mRenderSurfaceView;
    private Scene mScene;
    private boolean mGameCreated;
    private boolean mGamePaused = true;
    private long mLastTick;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            float seconds = (now - mLastTick) / 1000f;
            mLastTick = now;
            if (mScene != null) {
                mScene.onUpdate(seconds);
            }
            mUpdateHandler.postDelayed(this, FRAME_MS);
        }
    };

    public abstract EngineOptions onCreateEngineOptions();

    protected abstract void onCreateResources();

    protected abstract Scene onCreateScene();

    protected abstract int getLayoutID();

    protected abstract int getRenderSurfaceViewID();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EngineOptions engineOptions = onCreateEngineOptions();
        if (engineOptions.getAudioOptions().needsMusic()) {
            mMusicManager = new MusicManager();
        }
        setRequestedOrientation(engineOptions.getScreenOrientation() == ScreenOrientation.LANDSCAPE_FIXED
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(getLayoutID());
        mRenderSurfaceView = (RenderSurfaceView) findViewById(getRenderSurfaceViewID());
        onCreateResources();
        mScene = onCreateScene();
        mGameCreated = true;
    }

    @Override
    protected synchronized void onResume() {
        super.onResume();
        if (mGameCreated && mGamePaused) {
            onResumeGame();
        }
    }

    @Override
    protected synchronized void onPause() {
        super.onPause();
        if (!mGamePaused) {
            onPauseGame();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUpdateHandler.removeCallbacks(mTick);
        if (mMusicManager != null) {
            mMusicManager.releaseAll();
        }
    }

    /** Starts the engine: the scene's update handlers are ticked from now on. */
    public synchronized void onResumeGame() {
        mGamePaused = false;
        mLastTick = SystemClock.uptimeMillis();
        mUpdateHandler.removeCallbacks(mTick);
        mUpdateHandler.postDelayed(mTick, FRAME_MS);
    }

    /** Stops the engine: no more updates until onResumeGame. */
    public synchronized void onPauseGame() {
        mGamePaused = true;
        mUpdateHandler.removeCallbacks(mTick);
    }

    public MusicManager getMusicManager() {
        if (mMusicManager == null) {
            throw new IllegalStateException("To enable the MusicManager, check the EngineOptions!");
        }
        return mMusicManager;
    }

    public TextureManager getTextureManager() {
        return mTextureManager;
    }

    public VertexBufferObjectManager getVertexBufferObjectManager() {
        return mVertexBufferObjectManager;
    }
}
