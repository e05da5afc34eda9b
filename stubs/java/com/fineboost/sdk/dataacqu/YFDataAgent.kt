// Stand-in for the YF data-acquisition SDK (an analytics service): logs each event.
package com.fineboost.sdk.dataacqu

import android.content.Context
import android.util.Log
import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack

class YFDataAgent private constructor(private val appKey: String) {
    fun event(name: String, params: Map<String, Any?>) = trackEvents(name, params)

    companion object {
        @JvmStatic fun setLogSwitch(on: Boolean) {}

        @JvmStatic fun init(context: Context, callback: AcquInitCallBack) {
            callback.onInitSuccess()
        }

        @JvmStatic fun trackEvents(name: String, params: Map<String, Any?>) {
            Log.i("YFDataAgent", "event $name $params")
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
