/*
 * Stands in for the AndEngine game engine (org.andengine, GLES2): the view the engine renders into, named in
 * the game layouts. It takes its place in the layout and draws nothing.
 */
package org.andengine.opengl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RenderSurfaceView extends View {
    public RenderSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
