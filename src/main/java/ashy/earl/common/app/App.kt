package ashy.earl.common.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.os.Looper
import ashy.earl.common.task.MessageLoop
import ashy.earl.common.util.ModifyList
import ashy.earl.common.util.Util

/**
 * Application wide constants and message loops, holds the application context
 */
object App {

    /**
     * The application context, set by [appOnCreate]
     */
    private lateinit var appCxt: Context

    /**
     * The pre-defined message loops for common usage:
     *
     * mainLoop:  The main looper of the application
     * bgLoop:    Background tasks
     * fileLoop:  File tasks
     * dbLoop:    Database tasks
     * apiLoop:   API tasks
     */
    @JvmStatic
    val mainLoop: MessageLoop by lazy { MessageLoop.fromLooper(Looper.getMainLooper())!! }
    @JvmStatic
    val bgLoop: MessageLoop by lazy { MessageLoop.prepare("bg") }
    @JvmStatic
    val fileLoop: MessageLoop by lazy { MessageLoop.prepare("file") }
    @JvmStatic
    val dbLoop: MessageLoop by lazy { MessageLoop.prepare("db") }
    @JvmStatic
    val apiLoop: MessageLoop by lazy { MessageLoop.prepare("api") }

    /** The application package name */
    @JvmStatic
    val pkg: String by lazy { appCxt.packageName }

    /**
     * A flag indicate whether current application is run under the
     * debug mode
     */
    @JvmStatic
    val isDebug: Boolean by lazy {
        // Infix and binds tighter than !=, so this tests only the debuggable bit of flags. The
        // value is read once and cached.
        0 != appCxt.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE
    }

    const val BASE = "base"
    const val NET = "network"

    //Notified when the debug change broadcast is received
    private val mDebugListeners = ModifyList<DebugChangeListener>()
    private val mDebugReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Registered without a handler, so listeners are notified on the main thread.
            mDebugListeners.forEach { it.onDebugChanged() }
        }
    }

    @JvmStatic
    fun getAppContext(): Context = appCxt

    @JvmStatic
    fun appOnCreate(ctx: Context) {
        // Must run before pkg, isDebug, getAppContext or addDebugChangeListener is used; reading
        // appCxt earlier throws UninitializedPropertyAccessException.
        appCxt = ctx
    }

    /**
     * Support dynamic debug mode changed
     */
    interface DebugChangeListener {
        fun onDebugChanged()
    }

    fun addDebugChangeListener(l: DebugChangeListener) {
        // Main thread only; the size check below assumes no concurrent add.
        Util.throwIfNotMainThread()
        mDebugListeners.add(l)
        // The receiver is registered only when the first listener arrives; later listeners share
        // that one registration.
        if (mDebugListeners.size() == 1)
            appCxt.registerReceiver(mDebugReceiver, IntentFilter("ashy.earl.log"))
    }
}
