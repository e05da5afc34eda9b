/*
 * Used as the RxJavaPlugins error handler. It swallows some network causes of an undeliverable
 * error quietly, logs and reports a second group, and rethrows all other errors.
 */
package com.cyroren.nodraw3d

import common.EventHub
import com.umeng.analytics.MobclickAgent
import io.reactivex.rxjava3.exceptions.UndeliverableException
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException

/**
 * Absorbs known network and I/O causes wrapped in UndeliverableException and rethrows everything
 * else, including an UndeliverableException whose cause is unlisted or null.
 */
class ErrorHandler(private val app:App):(Throwable) -> Unit{
    override fun invoke(error: Throwable) {
        if (error is UndeliverableException) {
            // The first matching branch wins. SSLHandshakeException is a subclass of SSLException,
            // and SocketException, InterruptedIOException and UnknownHostException are IOException
            // subclasses, so all of these land in the silent branch before the IOException branch
            // is reached.
            when (val ex = error.cause) {
                is SocketException,
                is InterruptedIOException,
                is InterruptedException,
                is UnknownHostException,
                is SSLException,// ignore
                is SSLHandshakeException -> {// ignore
                    ex?.printStackTrace()
                    return
                }
                is NullPointerException,
                is IOException,
                is OutOfMemoryError -> {

                    ex?.printStackTrace()
                    // Each error in this group is logged to EventHub and reported to Umeng with
                    // the app as context, then absorbed.
                    EventHub.log("RX_EXCEPTION")
                    MobclickAgent.reportError(app, ex)
                    return
                }
            }
        }
        // When this handler throws, RxJavaPlugins passes the error to the thread's
        // uncaught-exception handler.
        throw error
    }
}
