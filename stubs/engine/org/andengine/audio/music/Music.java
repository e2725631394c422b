/*
 * Stands in for the AndEngine game engine (org.andengine, GLES2): a music track, played by a MediaPlayer.
 */
package org.andengine.audio.music;

import android.media.MediaPlayer;

public class Music {
    private final MediaPlayer mMediaPlayer;
    private boolean mReleased;

    Music(MediaPlayer pMediaPlayer) {
        mMediaPlayer = pMediaPlayer;
    }

    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    public void play() {
        mMediaPlayer.start();
    }

    public void stop() {
        mMediaPlayer.stop();
    }

    public void setLooping(boolean pLooping) {
        mMediaPlayer.setLooping(pLooping);
    }

    public void release() {
        if (!mReleased) {
            mReleased = true;
            mMediaPlayer.release();
        }
    }
}
