package com.ixtafen.sdkx

import android.app.Activity

/** Where an event is sent. */
enum class EventEndPoint { YF, FIREBASE, UMENG }

enum class AdType { BANNER, INTERSTITIAL, VIDEO, SPLASH, NATIVE }

enum class AdResult { FAIL, COMPLETE, REWARD }

/** Marks the SDK's own entry points. */
@Retention(AnnotationRetention.BINARY)
annotation class InternalApi

/** The app-facing SDK: launch flow, events, policy pages, feedback and the ad-card screen. */
interface SdkXComponent {
    /** Shows what a first launch needs (privacy consent), then calls back with whether to go on. */
    fun launchFlow(activity: Activity, callback: (next: Boolean, ok: Boolean) -> Unit)
    fun trackEvent(endPoint: EventEndPoint, name: String, params: Map<String, Any>)
    fun showFeedback()
    fun showAdCard(params: HashMap<String, Any>)
    fun showPrivatePolicy(activity: Activity)
    fun showTerms(activity: Activity)
}

/** The ad facade. */
interface AdsComponent {
    fun getBannerHeight(): Int
    fun hasAd(type: AdType): Boolean
    fun hideBanner()
    fun hideNative()
    fun setAdListener(adListener: AdListener)
    /**
     * The callback is optional, and null means the result is not reported.
     */
    fun showAd(type: AdType, callback: ((AdResult) -> Unit)? = null)
    fun showBanner(position: Int)
    fun showDebugger(activity: Activity)
    fun showNative(params: NativeAdParams)
}

object SdkX {
    /**
     * Set by injectAdsComponent. Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var ads: AdsComponent
    /**
     * Set by injectSdkXComponent. Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sdkX: SdkXComponent

    /** The store channel the app is published on. */
    val channel: String get() = com.ixtafen.ads.channel
}

/**
 * Injecting again replaces the component for every later getAds call.
 */
fun injectAdsComponent(component: AdsComponent) {
    SdkX.ads = component
}

fun injectSdkXComponent(component: SdkXComponent) {
    SdkX.sdkX = component
}

fun getAds(): AdsComponent = SdkX.ads

fun getSdkX(): SdkXComponent = SdkX.sdkX
