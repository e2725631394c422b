/*
 * Stands in for the AndEngine game engine (org.andengine, GLES2): a sprite: a texture region shown at a
 * position of the scene. It keeps its position; nothing is drawn.
 */
package org.andengine.entity.sprite;

import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Sprite {
    private float mX;
    private float mY;
    private final ITextureRegion mTextureRegion;

    public Sprite(float pX, float pY, ITextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
        mX = pX;
        mY = pY;
        mTextureRegion = pTextureRegion;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public void setX(float pX) {
        mX = pX;
    }

    public void setY(float pY) {
        mY = pY;
    }
}
