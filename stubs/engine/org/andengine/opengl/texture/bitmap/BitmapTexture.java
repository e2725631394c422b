/*
 * Stands in for the AndEngine game engine (org.andengine, GLES2): a texture made from an image stream. It
 * opens the stream once to read the image'"'"'s size; a null stream gives a texture of size 0.
 */
package org.andengine.opengl.texture.bitmap;

import android.graphics.BitmapFactory;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.util.adt.io.in.IInputStreamOpener;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads only the image's size when built; load() just records the texture in the TextureManager,
 * with no pixels decoded or uploaded to GL as in AndEngine.
 */
public class BitmapTexture implements ITexture {
    private final TextureManager mTextureManager;
    private final TextureOptions mTextureOptions;
    private final int mWidth;
    private final int mHeight;

    public BitmapTexture(TextureManager pTextureManager, IInputStreamOpener pInputStreamOpener) throws IOException {
        this(pTextureManager, pInputStreamOpener, TextureOptions.DEFAULT);
    }

    public BitmapTexture(TextureManager pTextureManager, IInputStreamOpener pInputStreamOpener,
                         TextureOptions pTextureOptions) throws IOException {
        mTextureManager = pTextureManager;
        mTextureOptions = pTextureOptions;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = pInputStreamOpener.open();
        if (in != null) {
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        }
        mWidth = Math.max(options.outWidth, 0);
        mHeight = Math.max(options.outHeight, 0);
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public void load() {
        mTextureManager.loadTexture(this);
    }
}
