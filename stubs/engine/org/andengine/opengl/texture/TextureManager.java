/*
 * Stands in for the AndEngine game engine (org.andengine, GLES2): the manager of the loaded textures.
 */
package org.andengine.opengl.texture;

import java.util.HashSet;
import java.util.Set;

public class TextureManager {
    private final Set<ITexture> mTexturesLoaded = new HashSet<>();

    public boolean loadTexture(ITexture pTexture) {
        return mTexturesLoaded.add(pTexture);
    }
}
