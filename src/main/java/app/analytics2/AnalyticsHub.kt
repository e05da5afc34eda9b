/*
 * Sends each parameter change out twice. Every registered StatusListener is called first, and then
 * every AnalyticsListener gets it as a generic paramChange event.
 */
package app.analytics2

import app.status.StatusStore
import app.listeners.AnalyticsListener
import app.listeners.ListenerSet
import app.listeners.StatusListener
import java.util.HashMap

object AnalyticsHub {

    private val analyticsListeners = ListenerSet<AnalyticsListener>()

    private fun notifyListeners(eventName: String, params: Map<String, Any>) {
        analyticsListeners.forEachListener { it.onEvent(eventName, params) }
    }

    private val valueListeners = ListenerSet<Any>()
    val statusListeners = ListenerSet<StatusListener>()

    /**
     * The event map holds non-null values, so paramOldValue is added only when an old value
     * exists. Status listeners have already run by the time event listeners see it.
     */
    fun notifyParamChange(key: String, newValue: Any, oldValue: Any?, statusPool: StatusStore) {
        statusListeners.forEachListener { it.onParamChanged(key, newValue, oldValue, statusPool) }
        val hashMap = HashMap<String, Any>()
        hashMap["paramKey"] = key
        hashMap["paramValue"] = newValue
        if (oldValue != null) {
            hashMap["paramOldValue"] = oldValue
        }
        notifyListeners("paramChange", hashMap)
    }
}
