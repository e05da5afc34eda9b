// Stand-in for the AppLovin SDK core (an ad network).
package com.applovin.sdk

import android.content.Context
import android.content.res.Configuration
import android.util.Log

class AppLovinSdk private constructor() {
    /**
     * Only logs here; AppLovin opens its mediation debugger screen.
     */
    fun showMediationDebugger() {
        Log.i("AppLovinSdk", "mediation debugger")
    }

    companion object {
        private val sdk = AppLovinSdk()

        @JvmStatic
        fun getInstance(context: Context): AppLovinSdk = sdk
    }
}

object AppLovinSdkUtils {
    class Size(val width: Int, val height: Int)

    @JvmStatic
    fun isTablet(context: Context): Boolean =
        (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
}
