/*
 * Thin wrappers over android.util.Log that format the message with String.format in Locale.US,
 * then pass it, with the tag and any throwable, to the matching Log level and return Log's result.
 * The wrappers write unconditionally. isLoggable is a separate check that callers can use: it is
 * true when the switch set through setLoggable is on, or when the platform enables the level for
 * the given tag or for the shared "all" tag.
 */
package ahsy.earl.player.utils;

import android.util.Log;

import java.util.Locale;

/**
 * 本地输出LOG
 * 
 */
public class EarlLog {

    public static String TAG = "EarlLog";

    /**
     * Process-wide switch that makes isLoggable report true for every tag and level; it starts
     * off.
     */
    private static boolean sDebug = false;

	public static final String LOG_TAG_ALL = "all";

    /**
     * The "all" tag is checked as well as the caller's tag, so enabling that one tag on a device
     * turns this check on for every tag.
     */
    public static final boolean isLoggable(String tag, int level) {
        return sDebug || Log.isLoggable(LOG_TAG_ALL, level) || Log.isLoggable(tag, level);
    }

    public static final void setLoggable(boolean loggable) {
        sDebug = loggable;
    }

    /**
     * Formatting only happens when args is non-null, so the single-message overloads pass null and
     * any percent sign in their text is logged as written. With args, d(tag, "id=%d", 5) logs
     * "id=5", and Locale.US keeps "%.1f" of 1.5 as "1.5" rather than a comma-decimal form.
     */
    private static String buildMessage(String msg, Object... args) {
        return args != null ? String.format(Locale.US, msg, args) : msg;
    }

    public static int v(String tag, String msg) {
        return Log.v(tag, buildMessage(msg, (Object[]) null));
    }

    public static int v(String tag, String msg, Object... args) {
        return Log.v(tag, buildMessage(msg, args));
    }

    public static int v(String tag, String msg, Throwable tr) {
        return Log.v(tag, buildMessage(msg, (Object[]) null), tr);
    }

    public static int v(String tag, String msg, Throwable tr, Object... args) {
        return Log.v(tag, buildMessage(msg, args), tr);
    }

    public static int d(String tag, String msg) {
        return Log.d(tag, buildMessage(msg, (Object[]) null));
    }

    public static int d(String tag, String msg, Object... args) {
        return Log.d(tag, buildMessage(msg, args));
    }

    public static int d(String tag, String msg, Throwable tr) {
        return Log.d(tag, buildMessage(msg, (Object[]) null), tr);
    }

    public static int d(String tag, String msg, Throwable tr, Object... args) {
        return Log.d(tag, buildMessage(msg, args), tr);
    }

    public static int i(String tag, String msg) {
        return Log.i(tag, buildMessage(msg, (Object[]) null));
    }

    public static int i(String tag, String msg, Object... args) {
        return Log.i(tag, buildMessage(msg, args));
    }

    public static int i(String tag, String msg, Throwable tr) {
        return Log.i(tag, buildMessage(msg, (Object[]) null), tr);
    }

    public static int i(String tag, String msg, Throwable tr, Object... args) {
        return Log.i(tag, buildMessage(msg, args), tr);
    }

    public static int w(String tag, String msg) {
        return Log.w(tag, buildMessage(msg, (Object[]) null));
    }

    public static int w(String tag, String msg, Object... args) {
        return Log.w(tag, buildMessage(msg, args));
    }

    public static int w(String tag, String msg, Throwable tr) {
        return Log.w(tag, buildMessage(msg, (Object[]) null), tr);
    }

    public static int w(String tag, String msg, Throwable tr, Object... args) {
        return Log.w(tag, buildMessage(msg, args), tr);
    }

    /**
     * The stack trace text goes through the two-argument overload, so it is never treated as a
     * format string.
     */
    public static int w(String tag, Throwable tr) {
        return w(tag, Log.getStackTraceString(tr));
    }

    public static int e(String tag, String msg) {
        return Log.e(tag, buildMessage(msg, (Object[]) null));
    }

    public static int e(String tag, String msg, Object... args) {
        return Log.e(tag, buildMessage(msg, args));
    }

    public static int e(String tag, String msg, Throwable tr) {
        return Log.e(tag, buildMessage(msg, (Object[]) null), tr);
    }

    public static int e(String tag, String msg, Throwable tr, Object... args) {
        return Log.e(tag, buildMessage(msg, args), tr);
    }

    public static int wtf(String tag, String msg) {
        return Log.wtf(tag, buildMessage(msg, (Object[]) null));
    }

    public static int wtf(String tag, String msg, Object... args) {
        return Log.wtf(tag, buildMessage(msg, args));
    }

    /**
     * As with w, the stack trace text is logged without formatting.
     */
    public static int wtf(String tag, Throwable tr) {
        return wtf(tag, Log.getStackTraceString(tr));
    }

    public static int wtf(String tag, String msg, Throwable tr) {
        return Log.wtf(tag, buildMessage(msg, (Object[]) null), tr);
    }

    public static int wtf(String tag, String msg, Throwable tr, Object... args) {
        return Log.wtf(tag, buildMessage(msg, args), tr);
    }

}
