/*
 * Sends tracked events to one platform at a time. logEvent and setUserProperty set current to the
 * requested end point and call the shared EventTracker, then reset current even if the call
 * throws. While the call runs, a platform's Config answers isExclusive() true only if current is
 * its own end point.
 */
package analytics

import android.content.Context
import app.analytics3.EventTracker
import callbacks.Listeners
import com.ixtafen.sdkx.EventEndPoint
import events.EventListener

/** Where events go: an event sent to an end point goes to that platform alone. */
object Analytics {
    class Config(private val endPoint: EventEndPoint) {
        fun isExclusive() = current == endPoint
    }

    fun interface EventCallback {
        fun onEvent(event: String, params: Map<String, Any>)
    }

    /**
     * Volatile so that isExclusive, read on any thread, sees the latest value. Outside a call it
     * is null, and no Config is exclusive.
     */
    @Volatile
    private var current: EventEndPoint? = null
    private val tracker = EventTracker(Listeners<EventListener>())
    private val firebase = Config(EventEndPoint.FIREBASE)
    private val umeng = Config(EventEndPoint.UMENG)
    private val yifan = Config(EventEndPoint.YF)

    /** Hears every event sent, after the platforms. */
    var callback: EventCallback? = null

    @JvmStatic
    fun getInstance(): EventTracker = tracker

    fun firebaseConfig() = firebase
    fun umengConfig() = umeng
    fun yifanConfig() = yifan
    fun eventCallback() = callback

    /**
     * Synchronized so two calls cannot overlap and overwrite each other's end point before the
     * tracker has finished.
     */
    @Synchronized
    fun logEvent(context: Context, endPoint: EventEndPoint, name: String, params: Map<String, Any>) {
        current = endPoint
        try {
            tracker.logEvent(context, name, params)
        } finally {
            current = null
        }
    }

    @Synchronized
    fun setUserProperty(context: Context, endPoint: EventEndPoint, key: String, value: Any) {
        current = endPoint
        try {
            tracker.setUserProperty(context, key, value)
        } finally {
            current = null
        }
    }
}
