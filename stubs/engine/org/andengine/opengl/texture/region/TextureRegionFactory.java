/*
 * Stands in for the AndEngine game engine (org.andengine, GLES2): the factory of texture regions.
 */
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public class TextureRegionFactory {
    /** The region covering the whole texture. */
    public static ITextureRegion extractFromTexture(final ITexture pTexture) {
        return new ITextureRegion() {
            @Override
            public float getWidth() {
                return pTexture.getWidth();
            }

            @Override
            public float getHeight() {
                return pTexture.getHeight();
            }
        };
    }
}
