/*
 * Holds the current draw mode, which stays 2 until loadDrawMode reads one through the context.
 */
package app.utils

import android.content.Context

object DrawSettings {
    var drawMode: Int = 2
        private set

    fun loadDrawMode(context: Context) {
        drawMode = DrawModeReader.readDrawMode(context)
    }
}
