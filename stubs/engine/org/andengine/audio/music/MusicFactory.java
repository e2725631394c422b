/*
 * Stands in for the AndEngine game engine (org.andengine, GLES2): the factory of music tracks: a track plays
 * an asset under the asset base path.
 */
package org.andengine.audio.music;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

public class MusicFactory {
    private static String sAssetBasePath = "";

    public static void setAssetBasePath(String pAssetBasePath) {
        sAssetBasePath = pAssetBasePath;
    }

    public static Music createMusicFromAsset(MusicManager pMusicManager, Context pContext, String pAssetPath) throws IOException {
        MediaPlayer mediaPlayer = new MediaPlayer();
        AssetFileDescriptor fd = pContext.getAssets().openFd(sAssetBasePath + pAssetPath);
        try {
            mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        } finally {
            fd.close();
        }
        mediaPlayer.prepare();
        Music music = new Music(mediaPlayer);
        pMusicManager.add(music);
        return music;
    }
}
