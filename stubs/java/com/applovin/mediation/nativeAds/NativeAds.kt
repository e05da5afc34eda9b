// Stand-in for AppLovin MAX's native ads (an ad network): loads at once and renders the title.
package com.applovin.mediation.nativeAds

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError

class MaxNativeAd(val title: String = "Sponsored", val starRating: Double? = null)

abstract class MaxNativeAdListener {
    open fun onNativeAdLoaded(nativeAdView: MaxNativeAdView, ad: MaxAd) {}
    open fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {}
    open fun onNativeAdClicked(ad: MaxAd) {}
    open fun onNativeAdExpired(ad: MaxAd) {}
}

class MaxNativeAdViewBinder private constructor(val layoutId: Int, val titleId: Int) {
    class Builder(private val layoutId: Int) {
        private var titleId = 0
        fun setTitleTextViewId(id: Int) = apply { titleId = id }
        /**
         * These ids are dropped here; MAX binds each of them to an ad asset.
         */
        fun setBodyTextViewId(id: Int) = this
        fun setIconImageViewId(id: Int) = this
        fun setStarRatingContentViewGroupId(id: Int) = this
        fun setMediaContentViewGroupId(id: Int) = this
        fun setOptionsContentViewGroupId(id: Int) = this
        fun setCallToActionButtonId(id: Int) = this
        fun build() = MaxNativeAdViewBinder(layoutId, titleId)
    }
}

class MaxNativeAdView(val binder: MaxNativeAdViewBinder, activity: Activity) : FrameLayout(activity) {
    init {
        if (binder.layoutId != 0) LayoutInflater.from(activity).inflate(binder.layoutId, this, true)
    }
}

class MaxNativeAdLoader(private val adUnitId: String, private val context: Context) {
    private var listener: MaxNativeAdListener? = null
    private var revenueListener: MaxAdRevenueListener? = null

    fun setNativeAdListener(listener: MaxNativeAdListener) {
        this.listener = listener
    }

    fun setRevenueListener(listener: MaxAdRevenueListener) {
        revenueListener = listener
    }

    fun loadAd() {
        Handler(Looper.getMainLooper()).post {
            listener?.onNativeAdLoaded(MaxNativeAdView(MaxNativeAdViewBinder.Builder(0).build(), context as Activity), MaxAd(adUnitId, MaxAdFormat.NATIVE, nativeAd = MaxNativeAd()))
        }
    }

    /**
     * Only the title text is set here; MAX also fills the body, icon, media and call-to-action
     * views.
     */
    fun render(view: MaxNativeAdView?, ad: MaxAd): Boolean {
        view?.findViewById<TextView>(view.binder.titleId)?.text = ad.nativeAd?.title
        revenueListener?.onAdRevenuePaid(ad)
        return true
    }

    /**
     * Does nothing here; MAX frees the ad.
     */
    fun destroy(ad: MaxAd?) {}
}
