/*
 * Wraps an AdMob app-open ad as a splash unit: load() requests one ad and stores it with its load
 * time, and show() presents it on the UI thread only while it is fresh. The full-screen callbacks
 * clear the stored ad, reset the showing flag and reload. The loading and showing flags stop loads
 * and shows from overlapping, and every outcome goes to the listener with the same Ad descriptor.
 */
package ads.provider

import android.app.Activity
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import java.util.Date

class AdmobSplashAd(private val activity: Activity, adUnitId: String, private val listener: AdListener) :
  AdUnit(activity, adUnitId, listener) {

  private val ad = Ad(AdType.SPLASH, "admob", adUnitId)
  private var appOpenAd: AppOpenAd? = null

  private var loading = false
  private var showing = false
  private var loadedAt = 0L

  /**
   * An ad counts as fresh for four hours after onAdLoaded stamped loadedAt; loadedAt is 0 before
   * any load, but appOpenAd is also null then.
   */
  private fun hasFreshAd(): Boolean = appOpenAd != null && isLoadedWithin(4L)

  private fun isLoadedWithin(
    numHours: Long
  ): Boolean = Date().run {
    // Four hours is 4 × 3600000 = 14400000 ms, so an ad loaded at time t is stale when checked at
    // t + 14400001 ms.
    time - loadedAt
  } < numHours * 3600000L

  override fun isReady(): Boolean = hasFreshAd()

  override fun show(callback: ((AdResult) -> Unit)?) {
    // A second show while one is on screen fails at once instead of replacing it.
    if (showing) {
      callback?.invoke(AdResult.FAIL)
      return
    }
    // A stale or missing ad starts a fresh load and reports FAIL, so the caller has to try again
    // later.
    if (!hasFreshAd()) {
      load()
      callback?.invoke(AdResult.FAIL)
      return
    }
    // COMPLETE is reported before the ad is actually presented; display errors arrive later
    // through listener.onAdFailedToShow.
    callback?.invoke(AdResult.COMPLETE)
    activity.runOnUiThread { showOnUi() }
  }

  override fun load() {
    // Returns early while a request is in flight or a fresh ad is already held, so repeated calls
    // cause a single request.
    if (loading || hasFreshAd()) return
    loading = true
    val adRequest = AdRequest.Builder().build()
    AppOpenAd.load(activity, ad.adUnitId, adRequest,
      AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, object : AppOpenAd.AppOpenAdLoadCallback() {
        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
          loading = false
          listener.onAdFailedToLoad(ad, Exception("code:${loadAdError.code} msg:${loadAdError.message}"))
        }

        override fun onAdLoaded(openAd: AppOpenAd) {
          appOpenAd = openAd
          loading = false
          loadedAt = Date().time
          listener.onAdLoaded(ad)
        }
      })
  }

  fun setShowing(showing: Boolean) {
    this.showing = showing
  }

  private fun showOnUi() {
    appOpenAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
      override fun onAdDismissedFullScreenContent() {
        // The ad must be cleared before load(), because with appOpenAd still set and fresh, load()
        // would return without requesting a replacement.
        appOpenAd = null
        showing = false
        load()
        listener.onAdClosed(ad)
      }

      override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        appOpenAd = null
        showing = false
        load()
        listener.onAdFailedToShow(ad, Exception("errCode:${adError.code} msg:${adError.message}"))
      }

      override fun onAdShowedFullScreenContent() {
        listener.onAdShown(ad)
      }
    }
    // showing is set before show() so that any show() call arriving meanwhile returns FAIL.
    showing = true
    appOpenAd!!.show(activity)
  }

  fun showDelayed(delayMillis: Long) {
    // After delayMillis the ad is shown only if it has become ready; otherwise the attempt is
    // dropped.
    handler.postDelayed({ retryShow() }, delayMillis)
  }

  private fun retryShow() {
    if (isReady()) show(null)
  }
}
