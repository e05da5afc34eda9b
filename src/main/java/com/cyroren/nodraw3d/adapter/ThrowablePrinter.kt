package com.cyroren.nodraw3d.adapter

import io.reactivex.rxjava3.functions.Consumer

internal object ThrowablePrinter : Consumer<Throwable> {
    override fun accept(p1: Throwable?) {
        // Only prints the stack trace, so the failed load is dropped without any retry.
        p1?.printStackTrace()
    }

}
