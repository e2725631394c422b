/*
 * Stands in for the AndEngine game engine (org.andengine, GLES2): the screen orientations a game can fix.
 */
package org.andengine.engine.options;

public enum ScreenOrientation {
    LANDSCAPE_FIXED,
    PORTRAIT_FIXED
}
