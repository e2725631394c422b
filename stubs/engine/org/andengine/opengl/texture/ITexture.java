/*
 * Stands in for the AndEngine game engine (org.andengine, GLES2): a texture.
 */
package org.andengine.opengl.texture;

public interface ITexture {
    int getWidth();

    int getHeight();

    void load();
}
