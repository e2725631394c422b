/*
 * Stands in for the AndEngine game engine (org.andengine, GLES2): the scene: the sprites attached to it and
 * the update handlers registered on it, updated by the engine each frame.
 */
package org.andengine.entity.scene;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.sprite.Sprite;

import java.util.ArrayList;
import java.util.List;

public class Scene {
    private final List<Sprite> mChildren = new ArrayList<>();
    private final List<IUpdateHandler> mUpdateHandlers = new ArrayList<>();
    private boolean mTouchAreaBindingOnActionDownEnabled;

    public void attachChild(Sprite pEntity) {
        mChildren.add(pEntity);
    }

    public void registerUpdateHandler(IUpdateHandler pUpdateHandler) {
        mUpdateHandlers.add(pUpdateHandler);
    }

    public boolean unregisterUpdateHandler(IUpdateHandler pUpdateHandler) {
        return mUpdateHandlers.remove(pUpdateHandler);
    }

    public void setTouchAreaBindingOnActionDownEnabled(boolean pEnabled) {
        mTouchAreaBindingOnActionDownEnabled = pEnabled;
    }

    /** Updates each handler registered when the frame began and still registered when its turn comes. */
    public void onUpdate(float pSecondsElapsed) {
        for (IUpdateHandler handler : new ArrayList<>(mUpdateHandlers)) {
            if (mUpdateHandlers.contains(handler)) {
                handler.onUpdate(pSecondsElapsed);
            }
        }
    }
}
