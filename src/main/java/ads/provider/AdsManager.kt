/*
 * Builds every ad unit from configuration keys and routes show, hide and readiness queries to
 * them. initialize() runs once: it wraps the forwarding listener in optional revenue-tracking
 * listeners, optionally registers the Amazon SDK for banners, creates each unit whose id is valid,
 * then posts refreshAds to the main thread and marks the manager ready. Before ready, banner
 * requests are remembered in pendingBanner and replayed by refreshAds, while other show requests
 * fail. Splash requests prefer the Max splash unit and fall back to the AdMob app-open unit, which
 * is created only when no Max splash id is configured.
 */
package ads.provider

import android.app.Activity
import android.content.res.Resources
import android.text.TextUtils
import android.view.Gravity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ProcessLifecycleOwner
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.MRAIDPolicy
import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkUtils
import com.ixtafen.ads.HotSplashLifecycleObserver
import com.ixtafen.ads.MaxSplashAd
import com.ixtafen.ads.getConfig
import com.ixtafen.ads.testMode
import com.ixtafen.ads.isValid
import com.ixtafen.ads.runSafely
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.AdsComponent
import com.ixtafen.sdkx.NativeAdParams
import com.ixtafen.sdkx.WrapAdListener
import com.google.firebase.analytics.FirebaseAnalytics
import net.pubnative.lite.sdk.HyBid

object AdsManager : AdsComponent {

  private var videoAd: VideoAd? = null
  private var interstitialAd: InterstitialAd? = null
  private var bannerAd: BannerAd? = null
  private var hotInterstitialAd: InterstitialAd? = null
  private var admobSplashAd: AdmobSplashAd? = null
  private var splashAd: MaxSplashAd? = null
  private var nativeAd: NativeAdBanner? = null
  /**
   * Defaults to 56 dp in pixels, for example 56 × 3.0 density = 168 px, until initialize()
   * replaces it with the adaptive banner height.
   */
  private var bannerHeight = (56 * Resources.getSystem().displayMetrics.density).toInt()

  /**
   * initialized blocks a second initialize() from the very start, while ready is set only at the
   * end, once all units exist.
   */
  @Volatile
  private var initialized = false

  @Volatile
  private var ready = false

  @Volatile
  private var pendingBanner = false

  // 默认底部
  @Volatile
  private var bannerPosition = Gravity.BOTTOM

  /**
   * Starts true, so tryShowSplash shows nothing until setSplashOnHold(false) or a forced call
   * releases it.
   */
  private var splashOnHold = true
  private val adListeners = AdListenerList()

  /**
   * Runs on the main thread. The pending banner is shown after the load calls, so a showBanner
   * made before initialization still takes effect at the last requested position.
   */
  private fun refreshAds() {
    videoAd?.load()
    interstitialAd?.load()
    bannerAd?.load()
    if (pendingBanner) {
      pendingBanner = false
      bannerAd?.show(bannerPosition)
    }
  }

  fun initialize(activity: Activity) {
    if (initialized) return
    initialized = true

    runSafely {
      HyBid.setVideoInterstitialSkipOffset(5)
      HyBid.setHtmlInterstitialSkipOffset(5)
    }
    bannerHeight =
      (MaxAdFormat.BANNER.getAdaptiveSize(activity).height * activity.resources.displayMetrics.density)
        .toInt()

    var hasFirebase = false
    runSafely {
      hasFirebase = FirebaseAnalytics::class.java.name.isNotEmpty()
    }

    // Each wrapper below takes the previous listener, so the last one built is outermost: Adjust
    // wraps Aro, which wraps six total-revenue listeners around the listener that forwards to
    // registered listeners.
    var adListener: WrapAdListener = ForwardingAdListener(adListeners)

    // 判断不应启用广告收入统计类
    val notTrack = mutableListOf<String>()
    // Entries are lowercased and trimmed, so a value like "aro, adjust" matches both.
    getConfig("sdkX_ads_revenue_not_track").takeIf { it.isValid }?.let {
      notTrack.addAll(it.lowercase().split(",").map { it.trim() })
    }

    if (hasFirebase) {
      val pairArray = listOf(
        Triple("total", "Total_Ads_Revenue_01", 0.1f),
        Triple("total001", "Total_Ads_Revenue_001", 0.01f),
        Triple("total005", "Total_Ads_Revenue_005", 0.05f),
        Triple("total02", "Total_Ads_Revenue_02", 0.2f),
        Triple("total03", "Total_Ads_Revenue_03", 0.3f),
        Triple("total05", "Total_Ads_Revenue_05", 0.5f),
      )
      val firebaseAnalytics = FirebaseAnalytics.getInstance(activity)

      // The taichi entry disables all six total-revenue wrappers, one for each threshold from 0.01
      // to 0.5.
      if (!notTrack.contains("taichi")) {
        for ((tag, event, threshold) in pairArray) {
          adListener = TotalRevenueListener(
            adListener,
            activity, firebaseAnalytics,
            tag, event, threshold
          )
        }
      }
      if (!notTrack.contains("aro")) {
        adListener = AroRevenueListener(adListener, firebaseAnalytics)
      }
    }
    // Adjust tracking also needs a valid sdkX_adjustId and does not depend on Firebase.
    if (!notTrack.contains("adjust") && getConfig("sdkX_adjustId").isValid) {
      adListener = AdjustRevenueListener(adListener)
    }

    val amazonAppId = getConfig("sdkX_amazon_appId").takeIf { it.isValid }
    var amazonBannerId = getConfig("sdkX_amazon_bannerId").takeIf { it.isValid }
    val amazonBannerId2 = getConfig("sdkX_amazon_bannerId2").takeIf { it.isValid }
    var isTablet = false
    // Amazon is set up only when both the app id and the phone banner id are valid; if setup
    // fails, the fallback clears amazonBannerId so the banner is built without an Amazon slot.
    if (amazonAppId != null && amazonBannerId != null) {
      runSafely(
        fallback = {
          amazonBannerId = null
        },
        action = {
          if (testMode) {
            AdRegistration.enableTesting(true)
            AdRegistration.enableLogging(true)
          }
          AdRegistration.getInstance(amazonAppId, activity)
          AdRegistration.setAdNetworkInfo(DTBAdNetworkInfo(DTBAdNetwork.MAX))
          AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
          AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
          if (AppLovinSdkUtils.isTablet(activity) && !TextUtils.isEmpty(amazonBannerId2)) {
            amazonBannerId = amazonBannerId2
            isTablet = true
          }
        }
      )
    }

    getConfig("sdkX_videoId").let {
      if (it.isValid) {
        videoAd = VideoAd(activity, it, adListener)
      }
    }

    getConfig("sdkX_interstitialId").let {
      if (it.isValid) {
        interstitialAd = InterstitialAd(activity, it, adListener)
      }
    }

    getConfig("sdkX_bannerId").let {
      if (it.isValid) {
        bannerAd = BannerAd(activity, it, amazonBannerId, isTablet, adListener)
      }
    }

    getConfig("sdkX_splashId").let {
      if (it.isValid) {
        splashAd = MaxSplashAd(activity, it, adListener)
      }
    }

    // The hot interstitial and the AdMob splash exist only when there is no Max splash; the AdMob
    // unit starts its first load right away.
    if (splashAd == null) {
      val hotId = getConfig("sdkX_hotInterstitialId").takeIf { it.isValid }
      if (hotId != null) {
        ProcessLifecycleOwner.get().lifecycle.addObserver(HotSplashLifecycleObserver())
        hotInterstitialAd = InterstitialAd(activity, hotId, adListener)
      }
      val admobId = getConfig("sdkX_admob_splashId").takeIf { it.isValid }
      if (admobId != null) {
        admobSplashAd = AdmobSplashAd(activity, admobId, adListener).apply {
          load()
        }
      }
    }

    getConfig("sdkX_nativeId").let {
      if (it.isValid) {
        nativeAd = NativeAdBanner(activity, it, adListener).apply {
          loadAd()
        }
      }
    }

    // The loads are posted to the main thread and ready is set before they run, so a showBanner
    // arriving in between shows the banner directly instead of marking it pending.
    ContextCompat.getMainExecutor(activity).execute {
      refreshAds()
    }
    ready = true
  }

  fun loadHotInterstitial() {
    hotInterstitialAd?.load()
  }

  fun setSplashOnHold(onHold: Boolean) {
    splashOnHold = onHold
  }

  fun showHotInterstitial() {
    hotInterstitialAd?.show()
  }

  fun tryShowSplash(force: Boolean) {
    splashAd?.run {
      // force lifts the hold permanently, and the return exits tryShowSplash itself, so a held
      // call never falls through to the AdMob unit.
      if (force) splashOnHold = false
      if (splashOnHold) return
      // A forced call with nothing ready retries once after 3000 ms.
      if (isReady()) show()
      else if (force) showAfterDelay(3000L)
    } ?: run {
      admobSplashAd?.run {
        if (force) splashOnHold = false
        if (splashOnHold) return
        if (isReady()) show()
        else if (force) showDelayed(3000L)
      }
    }
  }

  override fun getBannerHeight(): Int = bannerHeight

  override fun hasAd(type: AdType): Boolean = ready && when (type) {
    AdType.VIDEO -> videoAd?.isReady() == true
    AdType.INTERSTITIAL -> interstitialAd?.isReady() == true
    AdType.BANNER -> bannerAd?.isReady() == true
    // The Elvis operator binds tighter than ==, so the Max splash answers when it exists and the
    // AdMob unit answers only otherwise.
    AdType.SPLASH -> splashAd?.isReady() ?: admobSplashAd?.isReady() == true
    AdType.NATIVE -> nativeAd?.isAdLoaded() == true
    else -> false
  }


  override fun hideBanner() {
    if (ready) bannerAd?.hide()
    // Cleared even before ready, so a hide cancels an earlier queued show.
    pendingBanner = false
  }

  override fun hideNative() {
    nativeAd?.dismiss()
  }

  override fun setAdListener(adListener: AdListener) {
    adListeners.add(adListener)
  }

  override fun showAd(type: AdType, callback: ((AdResult) -> Unit)?) {
    if (ready) {
      val ad: AdUnit? = when (type) {
        AdType.VIDEO -> videoAd
        AdType.INTERSTITIAL -> interstitialAd
        AdType.BANNER -> bannerAd
        AdType.SPLASH -> splashAd ?: admobSplashAd
        AdType.NATIVE -> nativeAd
        else -> null
      }
      if (ad != null) {
        ad.show(callback)
      } else {
        callback?.invoke(AdResult.FAIL)
      }
    } else {
      // Before ready only banners are queued, and the callback is not invoked for them.
      if (type == AdType.BANNER) {
        pendingBanner = true
      } else {
        callback?.invoke(AdResult.FAIL)
      }
    }
  }

  override fun showBanner(position: Int) {
    bannerPosition = position
    if (ready) {
      bannerAd?.show(bannerPosition)
    } else {
      pendingBanner = true
    }
  }

  override fun showDebugger(activity: Activity) {
    AppLovinSdk.getInstance(activity).showMediationDebugger()
  }

  override fun showNative(params: NativeAdParams) {
    nativeAd?.show(params)
  }
}
