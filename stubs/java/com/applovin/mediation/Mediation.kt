// Stand-in for AppLovin MAX (an ad network; the app's ad facade is ads.provider.AdsManager): an ad
// loads at once and, when shown, reports displayed, the reward and hidden, as the real SDK does.
package com.applovin.mediation

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.applovin.sdk.AppLovinSdkUtils

class MaxAd internal constructor(
    val adUnitId: String,
    val format: MaxAdFormat,
    val networkName: String = "stand-in",
    val placement: String? = null,
    val revenue: Double = 0.001,
    val nativeAd: MaxNativeAd? = null
)

class MaxError(val code: Int, val message: String)

class MaxReward(val label: String = "reward", val amount: Int = 1)

interface MaxAdListener {
    fun onAdLoaded(ad: MaxAd)
    fun onAdLoadFailed(adUnitId: String, error: MaxError)
    fun onAdDisplayed(ad: MaxAd)
    fun onAdDisplayFailed(ad: MaxAd, error: MaxError)
    fun onAdHidden(ad: MaxAd)
    fun onAdClicked(ad: MaxAd)
}

interface MaxRewardedAdListener : MaxAdListener {
    fun onUserRewarded(ad: MaxAd, reward: MaxReward)
}

interface MaxAdViewAdListener : MaxAdListener {
    fun onAdExpanded(ad: MaxAd)
    fun onAdCollapsed(ad: MaxAd)
}

fun interface MaxAdRevenueListener {
    fun onAdRevenuePaid(ad: MaxAd)
}

class MaxAdFormat private constructor(val label: String, val size: AppLovinSdkUtils.Size) {
    /**
     * The size is fixed here; MAX sizes adaptive banners to the screen width.
     */
    fun getAdaptiveSize(activity: Activity): AppLovinSdkUtils.Size = size

    companion object {
        @JvmField
        val BANNER = MaxAdFormat("BANNER", AppLovinSdkUtils.Size(320, 50))

        @JvmField
        val LEADER = MaxAdFormat("LEADER", AppLovinSdkUtils.Size(728, 90))

        @JvmField
        val INTERSTITIAL = MaxAdFormat("INTER", AppLovinSdkUtils.Size(-1, -1))

        @JvmField
        val REWARDED = MaxAdFormat("REWARDED", AppLovinSdkUtils.Size(-1, -1))

        @JvmField
        val APP_OPEN = MaxAdFormat("APPOPEN", AppLovinSdkUtils.Size(-1, -1))

        @JvmField
        val NATIVE = MaxAdFormat("NATIVE", AppLovinSdkUtils.Size(-1, -1))
    }
}

/** The ad lifecycle every stand-in full-screen ad shares: load at once, show, hide. */
abstract class StandInFullScreenAd(private val adUnitId: String, private val format: MaxAdFormat) {
    protected val handler = Handler(Looper.getMainLooper())
    private var listener: MaxAdListener? = null
    private var revenueListener: MaxAdRevenueListener? = null
    private var loaded: MaxAd? = null

    val isReady: Boolean get() = loaded != null

    fun setListener(listener: MaxAdListener) {
        this.listener = listener
    }

    fun setRevenueListener(listener: MaxAdRevenueListener) {
        revenueListener = listener
    }

    /**
     * Every load succeeds here; MAX can report onAdLoadFailed.
     */
    fun loadAd() {
        handler.post {
            loaded = MaxAd(adUnitId, format)
            listener?.onAdLoaded(loaded!!)
        }
    }

    /**
     * No ad is drawn here: displayed, revenue, any reward and hidden all fire at once during this
     * call, while MAX fires hidden only when the user closes the ad.
     */
    fun showAd() {
        val ad = loaded
        if (ad == null) {
            listener?.onAdDisplayFailed(MaxAd(adUnitId, format), MaxError(-23, "ad not ready"))
            return
        }
        loaded = null
        listener?.onAdDisplayed(ad)
        revenueListener?.onAdRevenuePaid(ad)
        onShown(ad, listener)
        listener?.onAdHidden(ad)
    }

    protected open fun onShown(ad: MaxAd, listener: MaxAdListener?) {}
}
