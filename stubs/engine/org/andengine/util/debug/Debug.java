/*
 * Stands in for the AndEngine game engine (org.andengine, GLES2): the engine'"'"'s log.
 */
package org.andengine.util.debug;

import android.util.Log;

public class Debug {
    private static final String TAG = "AndEngine";

    public static void e(Throwable pThrowable) {
        Log.e(TAG, "", pThrowable);
    }
}
