/*
 * Stands in for the AndEngine game engine (org.andengine, GLES2): the manager of the vertex buffers that
 * sprites are drawn from; nothing is drawn here, so it holds none.
 */
package org.andengine.opengl.vbo;

public class VertexBufferObjectManager {
}
