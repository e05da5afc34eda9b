/*
 * A MAX banner view placed over the activity's content. loadAd creates the MaxAdView once, hidden,
 * and loads it either directly or through the Amazon request. show() attaches the view or updates
 * its layout at the given gravity and makes it visible, and hide() sets it to GONE. MAX callbacks
 * become events on the app's AdListener.
 */
package ads.provider

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdRevenue

/**
 * A MAX banner laid over the activity at the top or the bottom (a Gravity value); with an Amazon
 * slot the banner loads after the Amazon bid.
 */
class BannerAd(
    private val activity: Activity,
    adUnitId: String,
    amazonSlot: String?,
    isTablet: Boolean,
    private val listener: AdListener
) : AdUnit(activity, adUnitId, listener), MaxAdViewAdListener {
    /**
     * Tablets get the leaderboard format. The same format also sets the view's height in show().
     */
    private val format = if (isTablet) MaxAdFormat.LEADER else MaxAdFormat.BANNER
    private val amazonRequest = amazonSlot?.let { AmazonBannerRequest(it, isTablet) }
    private var adView: MaxAdView? = null
    private var loaded = false

    fun getAdView(): MaxAdView? = adView

    override fun isReady(): Boolean = loaded

    override fun loadAd() {
        // The view is created on the first load and reused after that, so loading again never adds
        // a second view. It stays GONE until show().
        val view = adView ?: MaxAdView(adUnitId, format, activity).also {
            it.setListener(this)
            // Revenue reaches the listener with MAX's revenue value, labelled USD.
            it.setRevenueListener { ad -> listener.onAdRevenue(ad.toAd().copy(revenue = AdRevenue(ad.revenue, "USD"))) }
            it.visibility = View.GONE
            adView = it
        }
        // With an Amazon slot, this unit goes to the Amazon request and the view's own loadAd is
        // not called here.
        if (amazonRequest != null) amazonRequest.loadBanner(this) else view.loadAd()
    }

    override fun show(callback: ((AdResult) -> Unit)?) = show(android.view.Gravity.BOTTOM).also { callback?.invoke(AdResult.COMPLETE) }

    fun show(gravity: Int) {
        // Showing before any load first creates the view and starts a load.
        if (adView == null) loadAd()
        val view = adView ?: return
        activity.runOnUiThread {
            // The adaptive height is in dp, and multiplying by density gives pixels. For example,
            // 50 dp at density 2.75 becomes 137 px, because toInt drops the .5.
            val height = (format.getAdaptiveSize(activity).height * activity.resources.displayMetrics.density).toInt()
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, gravity)
            // The first show adds the view to the content. Later shows only replace its layout
            // params, so the gravity can change without adding the view again.
            if (view.parent == null) activity.addContentView(view, params) else view.layoutParams = params
            view.visibility = View.VISIBLE
            view.bringToFront()
        }
    }

    fun hide() {
        activity.runOnUiThread { adView?.visibility = View.GONE }
    }

    override fun onAdLoaded(ad: MaxAd) {
        loaded = true
        listener.onAdLoaded(ad.toAd())
    }

    /**
     * A failed load has no MaxAd, so a BANNER Ad is built from the unit id. The loaded flag is
     * left as it was.
     */
    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        listener.onAdFailedToLoad(com.ixtafen.sdkx.Ad(com.ixtafen.sdkx.AdType.BANNER, "applovinMax", adUnitId),
            Exception("errCode:${error.code} msg:${error.message}"))
    }

    override fun onAdDisplayed(ad: MaxAd) = listener.onAdShown(ad.toAd())
    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) = listener.onAdFailedToShow(ad.toAd(), Exception(error.message))
    override fun onAdHidden(ad: MaxAd) = listener.onAdClosed(ad.toAd())
    override fun onAdClicked(ad: MaxAd) = listener.onAdClicked(ad.toAd())
    override fun onAdExpanded(ad: MaxAd) {}
    override fun onAdCollapsed(ad: MaxAd) {}
}
