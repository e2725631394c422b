/*
 * Stands in for the AndEngine game engine (org.andengine, GLES2): what opens the stream of a texture.
 */
package org.andengine.util.adt.io.in;

import java.io.IOException;
import java.io.InputStream;

public interface IInputStreamOpener {
    InputStream open() throws IOException;
}
