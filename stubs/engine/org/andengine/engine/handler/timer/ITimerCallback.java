/*
 * Stands in for the AndEngine game engine (org.andengine, GLES2): the callback of a TimerHandler.
 */
package org.andengine.engine.handler.timer;

public interface ITimerCallback {
    void onTimePassed(TimerHandler pTimerHandler);
}
