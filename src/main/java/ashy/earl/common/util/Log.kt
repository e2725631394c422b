/*
 * Inline logging helpers that call L only when L.loggable allows the tag at that level. The
 * numbers 2 to 6 order verbose, debug, info, warn and error.
 */
package ashy.earl.common.util

inline fun logd(tag: String, msg: String, e: Throwable? = null) {
    if (L.loggable(tag, 3)) {
        L.d(tag, e, msg)
    }
}

inline fun logv(tag: String, msg: String, e: Throwable? = null) {
    if (L.loggable(tag, 2)) {
        L.v(tag, e, msg)
    }
}

inline fun logi(tag: String, msg: String, e: Throwable? = null) {
    if (L.loggable(tag, 4)) {
        L.i(tag, e, msg)
    }
}

inline fun logw(tag: String, msg: String, e: Throwable? = null) {
    if (L.loggable(tag, 5)) {
        L.w(tag, e, msg)
    }
}

inline fun loge(tag: String, msg: String, e: Throwable? = null) {
    if (L.loggable(tag, 6)) {
        L.e(tag, e, msg)
    }
}
