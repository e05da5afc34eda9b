/*
 * Sends analytics events and user properties to Firebase, Umeng and Yifan. The isFirebaseEnabled,
 * isUmengEnabled and isYifanEnabled getters decide on every call which of these receive it, using
 * the local flags and the exclusive settings read from Analytics. logEvent gives Firebase a Bundle
 * of the call's params. It gives the other two SDKs, the listeners, the debug log and the
 * Analytics event callback a map of globalParams merged under those params. setUserProperty also
 * saves each value to PropertyStore.
 */
package app.analytics3

import android.content.Context
import android.os.Bundle
import analytics.Analytics
import events.EventListener
import callbacks.Listeners
import logging.DebugLogger
import storage.PropertyStore
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.google.firebase.analytics.FirebaseAnalytics
import com.umeng.analytics.MobclickAgent
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

open class EventTracker(
    private val listeners: Listeners<EventListener>
) {

    /**
     * Per-SDK on switches; the matching *Default field decides only when no SDK is marked
     * exclusive.
     */
    private var firebaseEnabled = false
    private var umengEnabled = false
    private var yifanEnabled = false

    private var firebaseDefault = false
    private var umengDefault = false
    private var yifanDefault = false

    private val userProperties = HashMap<String, String>()
    /**
     * Extra params added to every Umeng and Yifan event; logEvent copies it for each event, so
     * logging never changes it.
     */
    private val globalParams = ConcurrentHashMap<String, Any>()

    init {
        initFlags()
    }

    /**
     * Every flag ends up true, so by default all three SDKs receive events.
     */
    private fun initFlags() {
        try {
            firebaseEnabled = true
            firebaseDefault = true
        } catch (e: Throwable) {
        }
        try {
            umengEnabled = true
            umengDefault = true
        } catch (e: Throwable) {
        }
        try {
            yifanEnabled = true
            yifanDefault = true
        } catch (e: Throwable) {
        }
    }

    /**
     * An exclusive Firebase config turns Firebase on, and another SDK's exclusive config turns it
     * off; since each getter checks its own SDK first, several exclusive configs can each enable
     * their own SDK at once.
     */
    private val isFirebaseEnabled: Boolean
        get() = firebaseEnabled && when {
            Analytics.firebaseConfig().isExclusive() -> true
            Analytics.umengConfig().isExclusive() || Analytics.yifanConfig().isExclusive() -> false
            else -> firebaseDefault
        }

    private fun logFirebaseEvent(context: Context, event: String, params: Bundle): Boolean {
        if (!isFirebaseEnabled) {
            return false
        }
        FirebaseAnalytics.getInstance(context)
            .logEvent(event, params)
        return true
    }

    /**
     * logEvent always passes a non-null map, so calls from there always take the onEventObject
     * branch.
     */
    private fun logUmengEvent(context: Context, event: String, params: Map<String, Any>?): Boolean {
        if (!isUmengEnabled) {
            return false
        }
        if (params == null) {
            MobclickAgent.onEvent(context, event)
        } else {
            MobclickAgent.onEventObject(context, event, params)
        }
        return true
    }

    private fun logYifanEvent(event: String, params: Map<String, Any>): Boolean {
        if (!isYifanEnabled) {
            return false
        }
        YFDataAgent.trackEvents(event, params)
        return true
    }

    /**
     * Values that are not Int, Long, Boolean, String, Float or Double go in as their toString()
     * text; Double keeps its full precision here, unlike in setUserProperty.
     */
    private fun toBundle(map: Map<String, Any>): Bundle {
        val bundle = Bundle()
        map.forEach { (key, value) ->
            if (value is Int) {
                bundle.putInt(key, value)
            } else if (value is Long) {
                bundle.putLong(key, value)
            } else if (value is Boolean) {
                bundle.putBoolean(key, value)
            } else if (value is String) {
                bundle.putString(key, value)
            } else if (value is Float) {
                bundle.putFloat(key, value)
            } else if (value is Double) {
                bundle.putDouble(key, value)
            } else {
                bundle.putString(key, value.toString())
            }
        }
        return bundle
    }

    protected val isUmengEnabled: Boolean
        get() = umengEnabled && when {
            Analytics.umengConfig().isExclusive() -> true
            // restricted turns Umeng off unless Umeng itself is marked exclusive.
            restricted || Analytics.firebaseConfig().isExclusive() || Analytics.yifanConfig().isExclusive() -> false
            else -> umengDefault
        }

    protected val isYifanEnabled: Boolean
        get() = yifanEnabled && when {
            Analytics.yifanConfig().isExclusive() -> true
            Analytics.firebaseConfig().isExclusive() || Analytics.umengConfig().isExclusive() -> false
            else -> yifanDefault
        }

    fun logEvent(context: Context, event: String, params: Map<String, Any>) {
        val builder = StringBuilder("platform:[")

        if (isFirebaseEnabled) {
            builder.append("firebase,")
            // Firebase gets only the call's own params, without globalParams.
            logFirebaseEvent(context, event, toBundle(params))
        }
        // Keys in params override globalParams: global {a=1} with params {a=2, b=3} gives {a=2,
        // b=3}.
        val map = HashMap(globalParams)
        map.putAll(params)

        if (logUmengEvent(context, event, map)) {
            builder.append("umeng,")
        }
        if (logYifanEvent(event, map)) {
            builder.append("yifan")
        }
        listeners.notifyListeners { onEvent(event, map) }
        // With all three SDKs on, the result is platform:[firebase,umeng,yifan]; with Yifan off,
        // it ends in umeng,].
        builder.append(']')
        DebugLogger.log("logEvent", event, map, builder.toString())
        Analytics.eventCallback()?.onEvent(event, map)
    }

    /**
     * Reads only the in-memory userProperties map, not PropertyStore.
     */
    fun getUserProperty(name: String): String? {
        return userProperties[name]
    }

    open fun setUserProperty(context: Context, propertyName: String, propertyValue: Any) {
        val s = propertyValue.toString()
        // Firebase, the listeners and the log get the string form s; Umeng is not sent user
        // properties here.
        if (isFirebaseEnabled) {
            FirebaseAnalytics.getInstance(context)
                .setUserProperty(propertyName, s)
        }
        if (isYifanEnabled) {
            // Yifan gets the raw value rather than its string form.
            YFDataAgent.trackUserSet(mapOf(propertyName to propertyValue))
        }

        if (propertyValue is Boolean) {
            PropertyStore.putBoolean(propertyName, propertyValue)
        } else if (propertyValue is Int) {
            PropertyStore.putInt(propertyName, propertyValue)
        } else if (propertyValue is Long) {
            PropertyStore.putLong(propertyName, propertyValue)
        } else if (propertyValue is Float) {
            PropertyStore.putFloat(propertyName, propertyValue)
        } else if (propertyValue is String) {
            PropertyStore.putString(propertyName, propertyValue)
        } else if (propertyValue is Double) {
            // A Double is stored as a Float, so precision past about seven significant digits is
            // lost.
            PropertyStore.putFloat(
                propertyName,
                propertyValue.toFloat()
            )
        } else {
            PropertyStore.putString(
                propertyName,
                propertyValue.toString()
            )
        }
        listeners.notifyListeners {
            onUserProperty(propertyName, s)
        }
        DebugLogger.log("setUserProperty", "propertyName:$propertyName", "propertyValue:$s")
    }

    companion object {
        private var restricted = false
    }
}
