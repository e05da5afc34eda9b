/*
 * Sends a "hot_launch" counting event to AnalyticsTracker when the app starts again at least 3
 * seconds after it was stopped. ON_STOP records the stop time, and ON_START compares against it.
 */
package com.ixtafen.ads

import provider.AnalyticsTracker
import android.os.SystemClock
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.ixtafen.sdkx.EventEndPoint

class LifecycleObserver : LifecycleEventObserver {
    /**
     * MAX_VALUE makes the elapsed difference hugely negative until a stop is recorded, so the
     * first start is never counted.
     */
    private var backgroundedAt = Long.MAX_VALUE

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> {
                // Counts a hot launch once the app was in the background for at least 3 seconds
                if (SystemClock.elapsedRealtime() - backgroundedAt >= 3000L) {
                    // The reset stops a later ON_START with no stop in between from counting
                    // again. Example: stopped at 10000 ms and started at 14000 ms gives 4000 ≥
                    // 3000, so it counts.
                    backgroundedAt = Long.MAX_VALUE
                    AnalyticsTracker.trackEvent(
                        EventEndPoint.YF, "counting",
                        mapOf("target_key" to "hot_launch")
                    )
                }
            }
            Lifecycle.Event.ON_STOP -> {
                backgroundedAt = SystemClock.elapsedRealtime()
            }
            else -> {}
        }
    }
}
