/*
 * Stands in for the AndEngine game engine (org.andengine, GLES2): the manager of the music tracks of a game,
 * released when the game ends.
 */
package org.andengine.audio.music;

import java.util.ArrayList;
import java.util.List;

public class MusicManager {
    private final List<Music> mMusics = new ArrayList<>();

    public void add(Music pMusic) {
        mMusics.add(pMusic);
    }

    public void releaseAll() {
        for (Music music : mMusics) {
            music.release();
        }
        mMusics.clear();
    }
}
