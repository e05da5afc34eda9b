/*
 * Closes a possibly null Closeable, printing any exception instead of throwing it.
 */
package utils

import java.io.Closeable

object CloseUtils {
    @JvmStatic
    fun close(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
