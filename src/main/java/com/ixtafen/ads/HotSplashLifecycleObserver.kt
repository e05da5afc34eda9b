/*
 * Shows a hot-start interstitial through AdsManager whenever the app resumes after having been
 * stopped, and asks AdsManager to load that interstitial once, at the first stop.
 */
package com.ixtafen.ads

import ads.provider.AdsManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class HotSplashLifecycleObserver : LifecycleEventObserver {
    private var backgrounded = false
    private var coldStartHandled = false

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                // A resume with no stop before it, such as the first resume at cold start, shows
                // nothing.
                if (backgrounded) {
                    AdsManager.showHotInterstitial()
                }
                backgrounded = false
            }
            Lifecycle.Event.ON_STOP -> {
                backgrounded = true
                // coldStartHandled limits this load request to one per observer instance.
                if (!coldStartHandled) {
                    coldStartHandled = true
                    AdsManager.loadHotInterstitial()
                }
            }
            else -> {}
        }
    }
}
