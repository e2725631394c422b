/*
 * Stands in for the AndEngine game engine (org.andengine, GLES2): a region of a texture.
 */
package org.andengine.opengl.texture.region;

public interface ITextureRegion {
    float getWidth();

    float getHeight();
}
