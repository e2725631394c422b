/*
 * Stands in for the AndEngine game engine (org.andengine, GLES2): the audio part of the engine options.
 */
package org.andengine.engine.options;

public class AudioOptions {
    private boolean mNeedsMusic;

    public boolean needsMusic() {
        return mNeedsMusic;
    }

    public AudioOptions setNeedsMusic(boolean pNeedsMusic) {
        mNeedsMusic = pNeedsMusic;
        return this;
    }
}
