/*
 * Ad event listeners built up by wrapping one another. AdListenerList passes each event to every
 * registered app listener, and ForwardingAdListener wraps that list as the innermost link. The two
 * revenue listeners call super first in onAdRevenue and then log a Firebase event: one logs each
 * paid impression, the other a total kept across launches.
 */
package ads.provider

import android.app.Activity
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.ixtafen.ads.getAdsPreferences
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.WrapAdListener
import java.util.concurrent.CopyOnWriteArrayList

/** The listeners the app registers through setAdListener. */
class AdListenerList : AdListener {
    /**
     * With CopyOnWriteArrayList, add() may run while an event is being passed out. That pass sees
     * the list as it was when it began.
     */
    private val listeners = CopyOnWriteArrayList<AdListener>()

    fun add(listener: AdListener) {
        listeners.add(listener)
    }

    /**
     * Each event reaches the listeners in the order they were added. An exception thrown by one
     * stops the listeners after it from hearing the event.
     */
    override fun onAdLoaded(ad: Ad) = listeners.forEach { it.onAdLoaded(ad) }
    override fun onAdFailedToLoad(ad: Ad, e: Exception) = listeners.forEach { it.onAdFailedToLoad(ad, e) }
    override fun onAdShown(ad: Ad) = listeners.forEach { it.onAdShown(ad) }
    override fun onAdFailedToShow(ad: Ad, e: Exception) = listeners.forEach { it.onAdFailedToShow(ad, e) }
    override fun onAdClosed(ad: Ad) = listeners.forEach { it.onAdClosed(ad) }
    override fun onAdClicked(ad: Ad) = listeners.forEach { it.onAdClicked(ad) }
    override fun onAdRevenue(ad: Ad) = listeners.forEach { it.onAdRevenue(ad) }
}

/** The innermost listener: hands every event to the app's listeners. */
class ForwardingAdListener(listeners: AdListenerList) : WrapAdListener(listeners)

/**
 * Adds up ad revenue and sends the event each time the total passes the threshold, then starts
 * counting again; the running total is kept across launches.
 */
class TotalRevenueListener(
    listener: AdListener,
    activity: Activity,
    private val firebase: FirebaseAnalytics,
    private val tag: String,
    private val event: String,
    private val threshold: Float
) : WrapAdListener(listener) {
    /**
     * The running total is stored in the ads preferences under revenue_<tag>. Each tag therefore
     * keeps its own total, and the total survives restarts.
     */
    private val prefs = getAdsPreferences(activity)

    override fun onAdRevenue(ad: Ad) {
        super.onAdRevenue(ad)
        // An ad without revenue is still passed on by super but adds nothing to the total.
        val value = ad.revenue?.value ?: return
        val total = prefs.getFloat("revenue_$tag", 0f) + value.toFloat()
        // Example with threshold 0.01 and 0.008 stored: an impression of 0.003 gives 0.011, which
        // reaches the threshold, so the event reports 0.011 USD and the stored total goes back to
        // 0. An impression of 0.001 instead stores 0.009.
        if (total >= threshold) {
            firebase.logEvent(event, Bundle().apply {
                putDouble("value", total.toDouble())
                putString("currency", "USD")
            })
            prefs.edit().putFloat("revenue_$tag", 0f).apply()
        } else {
            prefs.edit().putFloat("revenue_$tag", total).apply()
        }
    }
}

/** Sends every paid impression to Firebase as ad_impression. */
class AroRevenueListener(listener: AdListener, private val firebase: FirebaseAnalytics) : WrapAdListener(listener) {
    override fun onAdRevenue(ad: Ad) {
        super.onAdRevenue(ad)
        // Only impressions that carry revenue are logged. Value and currency come from that
        // revenue, and ad_format is the AdType name.
        val revenue = ad.revenue ?: return
        firebase.logEvent("ad_impression", Bundle().apply {
            putString("ad_platform", "appLovin")
            putString("ad_source", ad.platform)
            putString("ad_unit_name", ad.adUnitId)
            putString("ad_format", ad.type.name)
            putDouble("value", revenue.value)
            putString("currency", revenue.currency)
        })
    }
}
