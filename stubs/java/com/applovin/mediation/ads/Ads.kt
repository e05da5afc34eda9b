// Stand-in for AppLovin MAX's ad classes (an ad network): see com.applovin.mediation.Mediation.kt.
package com.applovin.mediation.ads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.StandInFullScreenAd

class MaxRewardedAd private constructor(adUnitId: String) : StandInFullScreenAd(adUnitId, MaxAdFormat.REWARDED) {
    /**
     * The reward is always the same here; MAX passes the reward set up for the ad unit.
     */
    override fun onShown(ad: MaxAd, listener: MaxAdListener?) {
        (listener as? MaxRewardedAdListener)?.onUserRewarded(ad, MaxReward())
    }

    companion object {
        private val instances = HashMap<String, MaxRewardedAd>()

        @JvmStatic
        fun getInstance(adUnitId: String, activity: Activity): MaxRewardedAd =
            instances.getOrPut(adUnitId) { MaxRewardedAd(adUnitId) }
    }
}

class MaxInterstitialAd(adUnitId: String, activity: Activity) : StandInFullScreenAd(adUnitId, MaxAdFormat.INTERSTITIAL)

class MaxAppOpenAd(adUnitId: String, context: Context) : StandInFullScreenAd(adUnitId, MaxAdFormat.APP_OPEN)

/** A banner: a labelled view that loads at once. */
class MaxAdView(private val adUnitId: String, format: MaxAdFormat, context: Context) : FrameLayout(context) {
    private val format = format
    private var listener: MaxAdViewAdListener? = null
    private var revenueListener: MaxAdRevenueListener? = null
    private val extras = HashMap<String, Any?>()

    constructor(adUnitId: String, context: Context) : this(adUnitId, MaxAdFormat.BANNER, context)

    init {
        setBackgroundColor(0xFF455A64.toInt())
        addView(TextView(context).apply {
            text = "AD"
            setTextColor(0xFFFFFFFF.toInt())
        })
    }

    fun setListener(listener: MaxAdViewAdListener) {
        this.listener = listener
    }

    fun setRevenueListener(listener: MaxAdRevenueListener) {
        revenueListener = listener
    }

    fun setLocalExtraParameter(key: String, value: Any?) {
        extras[key] = value
    }

    /**
     * This loads once, with no refresh and no failure; a MAX banner refreshes on its own and can
     * report onAdLoadFailed.
     */
    fun loadAd() {
        Handler(Looper.getMainLooper()).post {
            val ad = MaxAd(adUnitId, format)
            listener?.onAdLoaded(ad)
            revenueListener?.onAdRevenuePaid(ad)
        }
    }
}
