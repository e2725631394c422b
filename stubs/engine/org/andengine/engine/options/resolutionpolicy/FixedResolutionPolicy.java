/*
 * Stands in for the AndEngine game engine (org.andengine, GLES2): a render surface of a fixed size in pixels.
 */
package org.andengine.engine.options.resolutionpolicy;

public class FixedResolutionPolicy {
    private final int mWidth;
    private final int mHeight;

    public FixedResolutionPolicy(int pWidth, int pHeight) {
        mWidth = pWidth;
        mHeight = pHeight;
    }
}
