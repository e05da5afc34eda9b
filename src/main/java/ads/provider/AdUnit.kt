/*
 * A base ad placement that is never ready and fails every show, plus a mapping from a MAX ad to
 * the app's Ad. Subclasses override isReady, loadAd and show; isAdLoaded and both load overloads
 * go through them.
 */
package ads.provider

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.applovin.mediation.MaxAd
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType

/** One ad placement: loads itself, says when it is ready, and shows with a result callback. */
open class AdUnit(activity: Activity, val adUnitId: String, listener: AdListener) {
    protected val handler = Handler(Looper.getMainLooper())

    open fun isReady(): Boolean = false

    open fun isAdLoaded(): Boolean = isReady()

    open fun loadAd() {}

    open fun load() = loadAd()

    /**
     * This default never calls the callback.
     */
    open fun load(callback: (AdResult) -> Unit) = loadAd()

    open fun show(callback: ((AdResult) -> Unit)? = null) {
        callback?.invoke(AdResult.FAIL)
    }
}

/**
 * Maps MAX format labels to AdType; any label not listed becomes NATIVE. The MAX ad itself is kept
 * as rawInfo.
 */
fun MaxAd.toAd(): Ad = Ad(
    when (format.label) {
        "BANNER", "LEADER" -> AdType.BANNER
        "INTER" -> AdType.INTERSTITIAL
        "REWARDED" -> AdType.VIDEO
        "APPOPEN" -> AdType.SPLASH
        else -> AdType.NATIVE
    }, networkName, adUnitId, rawInfo = this
)
