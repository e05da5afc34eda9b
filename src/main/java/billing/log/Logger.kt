/*
 * Writes billing messages to Logcat at debug or error level under the caller's tag.
 */
package billing.log

import android.util.Log

/** The billing library's log. */
object Logger {
    @JvmStatic
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun error(tag: String, message: String) {
        Log.e(tag, message)
    }
}
