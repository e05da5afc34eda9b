/*
 * Wraps an AppLovin MAX app-open ad as a splash AdUnit and forwards MAX load, display, click,
 * close and revenue callbacks to the given AdListener. It also observes the process lifecycle, so
 * that coming back from the background calls show(), and it drops that observer when the creating
 * activity is destroyed. The loadIdle flag gates loadAd: a request passes only while the flag is
 * false, and the MAX callbacks flip it.
 */
package com.ixtafen.ads

import android.app.Activity
import ads.provider.AdUnit
import ads.provider.toAd
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAppOpenAd
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdRevenue
import com.ixtafen.sdkx.AdType

class MaxSplashAd(
    private val activity: Activity,
    adUnitId: String,
    private val listener: AdListener
) : AdUnit(activity, adUnitId, listener), LifecycleEventObserver {
    /**
     * Fallback Ad description, used in failure reports where no MaxAd is passed.
     */
    private val adInfo = Ad(AdType.SPLASH, "applovinMax", adUnitId)
    private val appOpenAd: MaxAppOpenAd
    // True while a load request is pending, which blocks further load requests
    private var loadIdle = true
    private var showOnResume = false

    init {
        appOpenAd = MaxAppOpenAd(adUnitId, activity.applicationContext).apply {
            setRevenueListener { notifyRevenue(it) }
            setListener(object : MaxAdListener {
                override fun onAdLoaded(ad: MaxAd) {
                    loadIdle = false
                }

                override fun onAdLoadFailed(adUnitId: String, maxError: MaxError) {
                    listener.onAdFailedToLoad(adInfo, Exception("errCode:${maxError.code} msg:${maxError.message}"))
                    loadIdle = true
                    loadAd()
                }

                override fun onAdDisplayed(ad: MaxAd) {
                    listener.onAdShown(ad.toAd())
                }

                override fun onAdDisplayFailed(ad: MaxAd, maxError: MaxError) {
                    listener.onAdFailedToShow(adInfo, Exception("errCode:${maxError.code} msg:${maxError.message}"))
                    loadIdle = false
                }

                override fun onAdHidden(ad: MaxAd) {
                    listener.onAdClosed(ad.toAd())
                    loadIdle = true
                    loadAd()
                }

                override fun onAdClicked(ad: MaxAd) {
                    listener.onAdClicked(ad.toAd())
                }
            })
            loadAd()
        }
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        // The process observer is removed when the activity that created the ad is destroyed.
        (activity as? LifecycleOwner)?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
        })
    }

    private fun notifyRevenue(maxAd: MaxAd) {
        // Attaches the MAX revenue, tagged as USD, to the Ad converted from the MaxAd.
        listener.onAdRevenue(maxAd.toAd().copy(revenue = AdRevenue(maxAd.revenue, "USD")))
    }

    override fun isReady(): Boolean {
        return appOpenAd.isReady
    }

    override fun show(callback: ((AdResult) -> Unit)?) {
        if (!isReady()) {
            callback?.invoke(AdResult.FAIL)
            // A show attempt without a ready ad also asks for a new load.
            loadAd()
            return
        }
        // COMPLETE is reported as soon as the ad is ready, before MAX displays it. The real
        // display outcome arrives later through the listener.
        callback?.invoke(AdResult.COMPLETE)
        // showAd is posted to the stored activity's UI thread.
        activity.runOnUiThread {
            appOpenAd.showAd()
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_START) {
            // A show happens only on the first ON_START after an ON_STOP, so a cold start never
            // shows here. The flag is cleared whether or not show succeeds.
            if (showOnResume) show()
            showOnResume = false
        } else if (event == Lifecycle.Event.ON_STOP) {
            showOnResume = true
        }
    }

    override fun loadAd() {
        if (loadIdle) return
        appOpenAd.loadAd()
        loadIdle = true
    }

    fun showAfterDelay(delayMillis: Long) {
        // Readiness is checked again when the delayed task runs. If the ad isn't ready then,
        // nothing is shown and no load is requested.
        handler.postDelayed({
            if (isReady()) {
                show()
            }
        }, delayMillis)
    }
}
