/*
 * Error consumer for Rx subscriptions that prints the stack trace of any non-null error.
 */
package com.cyroren.nodraw3d.adapter

import io.reactivex.rxjava3.functions.Consumer

internal object BindErrorPrinter : Consumer<Throwable> {
    override fun accept(error: Throwable?) {
        error?.printStackTrace()
    }
}
