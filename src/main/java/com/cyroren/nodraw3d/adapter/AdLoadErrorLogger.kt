/*
 * Logs a load error's message under the "Ad Load Error" tag, then prints its stack trace.
 */
package com.cyroren.nodraw3d.adapter

import android.util.Log
import io.reactivex.rxjava3.functions.Consumer

internal object AdLoadErrorLogger: Consumer<Throwable> {
    override fun accept(e: Throwable) {
        Log.d("Ad Load Error", e.message ?: "")
        e.printStackTrace()
    }
}
