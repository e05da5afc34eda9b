/*
 * Shares one Handler bound to the main looper, for posting work onto the main thread.
 */
package me.solvino.common.base

import android.os.Handler
import android.os.Looper

object AndroidScheduler {

    /**
     * Default lazy is synchronized, so concurrent first reads still create only one Handler.
     */
    val mainHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

}
