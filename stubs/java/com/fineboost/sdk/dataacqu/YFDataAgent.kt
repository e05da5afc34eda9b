// Stand-in for the YF data-acquisition SDK (an analytics service): logs each event, and keeps the
// last ones so a run can show them.
package com.fineboost.sdk.dataacqu

import android.content.Context
import android.util.Log
import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack

class YFDataAgent private constructor(private val appKey: String) {
    fun event(name: String, params: Map<String, Any?>) = trackEvents(name, params)

    companion object {
        /** Events tracked in this process, newest last. */
        @JvmStatic
        val events: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())

        @JvmStatic fun setLogSwitch(on: Boolean) {}

        @JvmStatic fun init(context: Context, callback: AcquInitCallBack) {
            callback.onInitSuccess()
        }

        @JvmStatic fun trackEvents(name: String, params: Map<String, Any?>) {
            Log.i("YFDataAgent", "event $name $params")
            events.add("$name $params")
        }

        @JvmStatic fun trackUserSet(properties: Map<String, Any?>) {
            Log.i("YFDataAgent", "user set $properties")
        }

        @JvmStatic fun trackUserSetOnce(properties: Map<String, Any?>) {
            Log.i("YFDataAgent", "user set once $properties")
        }

        @JvmStatic fun sharedInstance(appKey: String) = YFDataAgent(appKey)
    }
}
