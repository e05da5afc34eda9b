/*
 * Debug logs under the Analytics tag, with the parts joined by spaces.
 */
package logging

import android.util.Log

object DebugLogger {
    fun log(vararg parts: Any?) {
        Log.d("Analytics", parts.joinToString(" "))
    }
}
