/*
 * Feeds an Amazon bid result into the MAX banner view. Success attaches the response, failure
 * attaches the error, and in both cases the view then loads, so the banner loads whatever the
 * Amazon outcome; nothing happens when the banner has no view yet.
 */
package ads.provider

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdResponse
import com.ixtafen.ads.runSafely

class AmazonBannerCallback(private val ad: BannerAd) : DTBAdCallback {
  override fun onFailure(adError: AdError) {
    val maxAdView = ad.getAdView() ?: return
    runSafely {
      maxAdView.setLocalExtraParameter("amazon_ad_error", adError)
      maxAdView.loadAd()
    }
  }

  override fun onSuccess(dtbAdResponse: DTBAdResponse) {
    val maxAdView = ad.getAdView() ?: return
    runSafely {
      maxAdView.setLocalExtraParameter("amazon_ad_response", dtbAdResponse)
      maxAdView.loadAd()
    }
  }
}
