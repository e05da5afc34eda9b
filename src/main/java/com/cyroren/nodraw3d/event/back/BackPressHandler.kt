package com.cyroren.nodraw3d.event.back

/** A screen that handles the back key itself; it calls back to let the activity go back. */
interface BackPressHandler {
    /**
     * If the callback is never called, the activity does not go back.
     */
    fun onBackPressed(back: BackPressCallback)

    fun clearViewCache() {}

    interface BackPressCallback {
        fun superOnBackPressed()
    }
}
