/*
 * Builds an Amazon banner bid request sized to the MAX leaderboard on tablets and the standard
 * banner otherwise; each loadBanner call sends a new request whose result goes to
 * AmazonBannerCallback.
 */
package ads.provider

import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdSize
import com.applovin.mediation.MaxAdFormat

class AmazonBannerRequest(
  slotId: String,
  isTablet: Boolean
) {

  private val bannerSize = (if (isTablet) {
    MaxAdFormat.LEADER.size
  } else {
    MaxAdFormat.BANNER.size
  }).run {
    DTBAdSize(width, height, slotId)
  }

  fun loadBanner(bannerAd: BannerAd) {
    val dtbAdRequest = DTBAdRequest()
    dtbAdRequest.setSizes(bannerSize)
    dtbAdRequest.loadAd(AmazonBannerCallback(bannerAd))
  }
}
