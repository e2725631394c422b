package com.dorsazo.luckdraw;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class MusicPlayerManager {
    private Context mContext;
    private MediaPlayer mMediaPlayer;

    MusicPlayerManager(Context ctx) {
        this.mContext = ctx;
    }

    public void startMusic(int resID){
        stopMusic();
        mMediaPlayer =  MediaPlayer.create(mContext, resID);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            // create() hands back a prepared player: start it now.
            mMediaPlayer.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless the player exists and is playing.
     */
    public void pauseMusic() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    /**
     * Starts a paused player again; does nothing unless the player exists and is not playing.
     */
    public void resumeMusic() {
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
        }
    }

    /**
     * Any existing player, whether playing, paused or finished, is stopped and released.
     */
    public void stopMusic() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

}
