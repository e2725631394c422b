/*
 * Stands in for the AndEngine game engine (org.andengine, GLES2): something the engine updates every frame.
 */
package org.andengine.engine.handler;

public interface IUpdateHandler {
    void onUpdate(float pSecondsElapsed);
}
