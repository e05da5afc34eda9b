package com.ixtafen.sdkx

/**
 * The revenue amount, in the given currency.
 */
data class AdRevenue(val value: Double, val currency: String)

/** One ad as the listeners see it; rawInfo is the network's own object. */
data class Ad(
    val type: AdType,
    val platform: String,
    val adUnitId: String,
    val revenue: AdRevenue? = null,
    val rawInfo: Any? = null
)

/**
 * Every callback defaults to doing nothing, so a listener overrides only the events it needs.
 */
interface AdListener {
    fun onAdLoaded(ad: Ad) {}
    fun onAdFailedToLoad(ad: Ad, e: Exception) {}
    fun onAdShown(ad: Ad) {}
    fun onAdFailedToShow(ad: Ad, e: Exception) {}
    fun onAdClosed(ad: Ad) {}
    fun onAdClicked(ad: Ad) {}
    fun onAdRevenue(ad: Ad) {}
}

/** Passes every event on to the listener it wraps. */
open class WrapAdListener(private val listener: AdListener) : AdListener {
    /**
     * Subclasses can override an event and call super to still reach the wrapped listener.
     */
    override fun onAdLoaded(ad: Ad) = listener.onAdLoaded(ad)
    override fun onAdFailedToLoad(ad: Ad, e: Exception) = listener.onAdFailedToLoad(ad, e)
    override fun onAdShown(ad: Ad) = listener.onAdShown(ad)
    override fun onAdFailedToShow(ad: Ad, e: Exception) = listener.onAdFailedToShow(ad, e)
    override fun onAdClosed(ad: Ad) = listener.onAdClosed(ad)
    override fun onAdClicked(ad: Ad) = listener.onAdClicked(ad)
    override fun onAdRevenue(ad: Ad) = listener.onAdRevenue(ad)
}

/** Where and how large the overlay native ad is shown. */
data class NativeAdParams(
    val alignBottom: Boolean = true,
    val marginVertical: Int = 0,
    val marginStart: Int = 0,
    val width: Int = -1,
    val height: Int = -2,
    val layoutId: Int = 0
)
