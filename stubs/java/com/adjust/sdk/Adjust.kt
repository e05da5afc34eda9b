// Stand-in for the Adjust attribution SDK (an attribution service): logs what it is given.
package com.adjust.sdk

import android.content.Context
import android.util.Log

enum class LogLevel { VERBOSE }

class AdjustAttribution(val trackerName: String, val adid: String)

class AdjustAdRevenue(val source: String) {
    fun setRevenue(revenue: Double, currency: String) {
        Log.i("Adjust", "$source revenue $revenue $currency")
    }

    fun setAdRevenueNetwork(network: String?) {}
    fun setAdRevenueUnit(unit: String?) {}
    fun setAdRevenuePlacement(placement: String?) {}
}

class AdjustConfig(val context: Context, val appToken: String, val environment: String) {
    fun setLogLevel(level: LogLevel) {}
    fun setDefaultTracker(tracker: String) {}
    fun setOnAttributionChangedListener(listener: (AdjustAttribution) -> Unit) {}

    companion object {
        const val ENVIRONMENT_SANDBOX = "sandbox"
        const val ENVIRONMENT_PRODUCTION = "production"
    }
}

object Adjust {
    @JvmStatic fun onCreate(config: AdjustConfig) {
        Log.i("Adjust", "init ${config.appToken}")
    }

    @JvmStatic fun onResume() {}

    /**
     * Ad revenue is only logged here, never sent, unlike the Adjust SDK, which reports it to its
     * servers.
     */
    @JvmStatic fun trackAdRevenue(revenue: AdjustAdRevenue) {
        Log.i("Adjust", "ad revenue ${revenue.source}")
    }
}
