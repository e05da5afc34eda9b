/*
 * Shows a mediated native ad inside a full-screen FrameLayout overlay added to the activity's
 * content. loadAd creates the hidden container once and starts at most one request at a time,
 * guarded by the loading flag. The loader callbacks keep only the newest MaxAd, destroying the
 * previous one, and forward events to the listener. show starts a load through isAdLoaded when no
 * ad is held; once one is held, layoutAd builds and renders the view on the UI thread and
 * positions it. dismiss reports the close, clears the view and container, and immediately starts
 * the next load.
 */
package ads.provider

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.ixtafen.ads.R
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdRevenue
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.NativeAdParams
import com.ixtafen.sdkx.SdkX

/**
 * 信息流接入
 *
 */
internal class NativeAdBanner(
    private val activity: Activity,
    adUnitId: String,
    private val listener: AdListener
) : AdUnit(activity, adUnitId, listener) {
    /**
     * Built and rendered once per loaded ad in layoutAd; destroyAd clears it so the next show
     * builds a fresh view.
     */
    private var nativeAdView: MaxNativeAdView? = null
    private var loadedAd: MaxAd? = null
    private val adInfo: Ad = Ad(AdType.NATIVE, SdkX.channel, adUnitId)
    /**
     * Created lazily by loadAd and hidden until an ad is laid out into it.
     */
    private var container: ViewGroup? = null
    private val loader: MaxNativeAdLoader = MaxNativeAdLoader(adUnitId, activity).apply {
        setRevenueListener { reportRevenue(it) }
        setNativeAdListener(object : MaxNativeAdListener() {
            override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView, ad: MaxAd) {
                listener.onAdLoaded(ad.toAd())
                // Releases the previously held ad before replacing it, so only one native ad stays
                // alive.
                if (loadedAd != null) {
                    destroy(loadedAd)
                }
                loadedAd = ad
                loading = false
            }

            override fun onNativeAdClicked(ad: MaxAd) {
                listener.onAdClicked(ad.toAd())
            }

            override fun onNativeAdExpired(ad: MaxAd) {
                // An expired ad is dropped only while its view is detached; an ad already on
                // screen stays until dismiss.
                if (loadedAd != null && this@NativeAdBanner.nativeAdView?.parent == null) {
                    destroy(loadedAd)
                    loadedAd = null
                }
            }

            override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
                loading = false
                listener.onAdFailedToLoad(adInfo, Exception("errCode:${error.code} msg:${error.message}"))
            }
        })
    }
    /**
     * Keeps loadAd to one request in flight; both load callbacks clear it.
     */
    private var loading = false

    private fun layoutAd(adParams: NativeAdParams, app: MaxAd) {
        container?.run {
            val parentPosition = adParams.alignBottom

            visibility = View.VISIBLE
            bringToFront()
            // Built and rendered only on the first show after a load; later calls only move or
            // resize the view.
            if (nativeAdView == null) {
                nativeAdView = createAdView(adParams.layoutId)
                val nativeAd = app.nativeAd
                // Makes visible the view bound as body text when the ad has no star rating,
                // otherwise the one bound as the star-rating container.
                val starRating = if (nativeAd?.starRating == null) R.id.g else R.id.f
                nativeAdView?.findViewById<View>(starRating)?.let {
                    it.isVisible = true
                }
                loader.render(nativeAdView, app)
            }
            // A detached view gets new params and triggers onAdShown; an attached view reuses its
            // params, so onAdShown fires once per attach.
            val lp = if (nativeAdView?.parent == null) {
                val mParams = FrameLayout.LayoutParams(adParams.width, adParams.height).also {
                    // With marginStart 0 the ad is centred horizontally at the top or bottom; any
                    // other value pins it left-top, e.g. marginStart 20 gives LEFT|TOP with
                    // leftMargin 20, and the vertical margin still applies.
                    it.gravity = if (adParams.marginStart == 0) {
                        if (parentPosition) {
                            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                        } else {
                            Gravity.CENTER_HORIZONTAL or Gravity.TOP
                        }
                    } else {
                        Gravity.LEFT or Gravity.TOP
                    }
                    if (parentPosition) {
                        it.bottomMargin = adParams.marginVertical
                    } else {
                        it.topMargin = adParams.marginVertical
                    }
                    it.leftMargin = adParams.marginStart
                }
                this.addView(nativeAdView, mParams)
                listener.onAdShown(app.toAd())
                mParams
            } else {
                (nativeAdView!!.layoutParams as FrameLayout.LayoutParams).also {
                    it.gravity = if (adParams.marginStart == 0) {
                        if (parentPosition) (Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL) else (Gravity.CENTER_HORIZONTAL or Gravity.TOP)
                    } else {
                        Gravity.LEFT or Gravity.TOP
                    }
                    if (parentPosition) {
                        // The opposite vertical margin is reset because these params may still
                        // hold values from a show with the other alignment.
                        it.topMargin = 0
                        it.bottomMargin = adParams.marginVertical
                    } else {
                        it.topMargin = adParams.marginVertical
                        it.bottomMargin = 0
                    }
                    it.leftMargin = adParams.marginStart
                    it.width = adParams.width
                    it.height = adParams.height
                }
            }
            nativeAdView!!.layoutParams = lp
        }
    }

    private fun createAdView(layoutId: Int): MaxNativeAdView {
        val binder = MaxNativeAdViewBinder.Builder(layoutId)
                .setTitleTextViewId(R.id.e)
                .setBodyTextViewId(R.id.g)
                .setIconImageViewId(R.id.b)
                .setStarRatingContentViewGroupId(R.id.f)
                .setMediaContentViewGroupId(R.id.c)
                .setOptionsContentViewGroupId(R.id.d)
                .setCallToActionButtonId(R.id.a)
                .build()
        return MaxNativeAdView(binder, activity)
    }

    private fun destroyAd() {
        if (loadedAd != null) {
            loader.destroy(loadedAd)
            loadedAd = null
            nativeAdView = null
        }
        // Runs even when no ad is held, so the container is always emptied and hidden.
        container?.removeAllViews()
        container?.isVisible = false
    }

    private fun addContainer() {
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        activity.addContentView(container, params)
    }

    private fun reportRevenue(ad: MaxAd) {
        // The MAX revenue value is attached to the ad as USD before being forwarded.
        listener.onAdRevenue(ad.toAd().copy(revenue = AdRevenue(ad.revenue, "USD")))
    }

    override fun load(callback: (AdResult) -> Unit) {
        // Delegates to show with default parameters, which starts a load through isAdLoaded when
        // nothing is held yet.
        show(NativeAdParams(true, 0))
    }

    /**
     * 关闭广告
     */
    fun dismiss() {
        // Closed is reported only when an ad is held; teardown runs on the UI thread and a new
        // load starts at once so the next show has content.
        loadedAd?.let {
            listener.onAdClosed(it.toAd())
        }
        activity.runOnUiThread {
            destroyAd()
        }
        loadAd()
    }

    /**
     * 是否已加载
     * @return true：已加载，否则false
     */
    override fun isAdLoaded(): Boolean {
        // A false result also triggers loadAd, so repeated checks keep a request going.
        return (loadedAd != null).also { if (!it) loadAd() }
    }

    /**
     * 加载广告
     */
    override fun loadAd() {
        if (container == null) {
            container = FrameLayout(activity).also {
                it.isVisible = false
                // Attaching is deferred through handler.post rather than done within this call.
                handler.post {
                    addContainer()
                }
            }
        }
        if (!loading) {
            loading = true
            loader.loadAd()
        }
    }

    /**
     * 展示banner广告
     * @param adParams 广告信息
     */
    fun show(adParams: NativeAdParams) {
        if (isAdLoaded()) {
            // Captured before switching threads, so the UI-thread block lays out this ad even if
            // loadedAd changes meanwhile.
            val app = loadedAd!!
            activity.runOnUiThread {
                layoutAd(adParams, app)
            }
        }
    }

}
