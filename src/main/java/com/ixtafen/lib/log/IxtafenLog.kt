/*
 * Passes library log messages to Android's Log, at error level with an optional throwable or at
 * info level.
 */
package com.ixtafen.lib.log

import android.util.Log

/** The SDK libraries' log. */
object IxtafenLog {
    @JvmStatic
    fun logLibError(tag: String, message: String, error: Throwable?) {
        Log.e(tag, message, error)
    }

    @JvmStatic
    fun logLibInfo(tag: String, message: String) {
        Log.i(tag, message)
    }
}
