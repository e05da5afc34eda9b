// Stand-in for HyBid (an ad network).
package net.pubnative.lite.sdk

object HyBid {
    /**
     * Offsets ignored here.
     */
    @JvmStatic fun setVideoInterstitialSkipOffset(seconds: Int) {}
    @JvmStatic fun setHtmlInterstitialSkipOffset(seconds: Int) {}
}
