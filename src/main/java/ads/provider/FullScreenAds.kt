/*
 * Interstitial and rewarded MAX ads behind one show-with-result flow. FullScreenAdUnit holds the
 * load guard, the pending show callback and the reward flag. Each subclass only supplies its MAX
 * object's readiness, load and show, and registers the unit as that object's listener. show()
 * stores the callback; the MAX callbacks report to the AdListener, and finish() delivers the
 * result and starts the next load.
 */
package ads.provider

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdRevenue
import com.ixtafen.sdkx.AdType

/**
 * A MAX full-screen ad. show() reports COMPLETE when the ad is closed (REWARD when the user earned
 * the reward), FAIL when none is ready; a new ad is loaded after each one.
 */
abstract class FullScreenAdUnit(
    private val activity: Activity,
    adUnitId: String,
    private val listener: AdListener,
    private val type: AdType
) : AdUnit(activity, adUnitId, listener), MaxRewardedAdListener {
    /**
     * The callback of the show in progress. finish() clears it before calling it, so each stored
     * callback is called at most once.
     */
    private var pending: ((AdResult) -> Unit)? = null
    private var rewarded = false
    /**
     * Set by loadAd and cleared by either load callback, so a second load is not started while one
     * is running.
     */
    private var loading = false

    protected abstract val ready: Boolean
    protected abstract fun loadMax()
    protected abstract fun showMax()

    private fun info(ad: MaxAd?): Ad = ad?.toAd() ?: Ad(type, "applovinMax", adUnitId)

    protected fun revenue(ad: MaxAd) = listener.onAdRevenue(ad.toAd().copy(revenue = AdRevenue(ad.revenue, "USD")))

    override fun isReady(): Boolean = ready

    override fun loadAd() {
        // Nothing happens while a load runs or while an ad is already waiting.
        if (loading || ready) return
        loading = true
        loadMax()
    }

    override fun show(callback: ((AdResult) -> Unit)?) {
        // When nothing is ready, the caller gets FAIL at once and a load starts for the next
        // attempt.
        if (!ready) {
            callback?.invoke(AdResult.FAIL)
            loadAd()
            return
        }
        pending = callback
        rewarded = false
        // The MAX show call is made on the UI thread.
        activity.runOnUiThread { showMax() }
    }

    override fun onAdLoaded(ad: MaxAd) {
        loading = false
        listener.onAdLoaded(info(ad))
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        loading = false
        listener.onAdFailedToLoad(info(null), Exception("errCode:${error.code} msg:${error.message}"))
    }

    override fun onAdDisplayed(ad: MaxAd) = listener.onAdShown(info(ad))

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        listener.onAdFailedToShow(info(ad), Exception("errCode:${error.code} msg:${error.message}"))
        finish(AdResult.FAIL)
    }

    override fun onAdHidden(ad: MaxAd) {
        listener.onAdClosed(info(ad))
        // The result is REWARD only if onUserRewarded ran since this show began, because each show
        // resets rewarded; otherwise it is COMPLETE.
        finish(if (rewarded) AdResult.REWARD else AdResult.COMPLETE)
    }

    override fun onAdClicked(ad: MaxAd) = listener.onAdClicked(info(ad))

    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        rewarded = true
    }

    /**
     * pending is cleared before the call, so a callback that calls show() again keeps its new
     * callback. A load then follows, since the shown ad is used up.
     */
    private fun finish(result: AdResult) {
        val callback = pending
        pending = null
        callback?.invoke(result)
        loadAd()
    }
}

class VideoAd(activity: Activity, adUnitId: String, listener: AdListener) :
    FullScreenAdUnit(activity, adUnitId, listener, AdType.VIDEO) {
    /**
     * getInstance returns MAX's single rewarded ad for this unit id. setListener makes this unit
     * the receiver of its callbacks.
     */
    private val ad = MaxRewardedAd.getInstance(adUnitId, activity).also {
        it.setListener(this)
        it.setRevenueListener { ad -> revenue(ad) }
    }
    override val ready get() = ad.isReady
    override fun loadMax() = ad.loadAd()
    override fun showMax() = ad.showAd()
}

class InterstitialAd(activity: Activity, adUnitId: String, listener: AdListener) :
    FullScreenAdUnit(activity, adUnitId, listener, AdType.INTERSTITIAL) {
    private val ad = MaxInterstitialAd(adUnitId, activity).also {
        it.setListener(this)
        it.setRevenueListener { ad -> revenue(ad) }
    }
    override val ready get() = ad.isReady
    override fun loadMax() = ad.loadAd()
    override fun showMax() = ad.showAd()
}
