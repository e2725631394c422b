/*
 * Stands in for the AndEngine game engine (org.andengine, GLES2): the camera: the part of the scene shown.
 */
package org.andengine.engine.camera;

public class Camera {
    private final float mXMin;
    private final float mYMin;
    private final float mWidth;
    private final float mHeight;

    public Camera(float pX, float pY, float pWidth, float pHeight) {
        mXMin = pX;
        mYMin = pY;
        mWidth = pWidth;
        mHeight = pHeight;
    }
}
