// Stand-in for Amazon Publisher Services (an ad network): a bid request answers at once with a bid.
package com.amazon.device.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

enum class DTBAdNetwork { MAX }

enum class MRAIDPolicy { CUSTOM }

class DTBAdNetworkInfo(val network: DTBAdNetwork)

class DTBAdSize(val width: Int, val height: Int, val slotUUID: String)

class AdError(val code: Int, val message: String)

class DTBAdResponse(val size: DTBAdSize?)

interface DTBAdCallback {
    fun onFailure(adError: AdError)
    fun onSuccess(dtbAdResponse: DTBAdResponse)
}

class DTBAdRequest {
    private var size: DTBAdSize? = null

    fun setSizes(vararg sizes: DTBAdSize) {
        size = sizes.firstOrNull()
    }

    /**
     * Every request succeeds here, posted to the main thread; Amazon's SDK asks its servers and
     * can call onFailure.
     */
    fun loadAd(callback: DTBAdCallback) {
        Handler(Looper.getMainLooper()).post { callback.onSuccess(DTBAdResponse(size)) }
    }
}

object AdRegistration {
    @JvmStatic fun enableTesting(enabled: Boolean) {}
    @JvmStatic fun enableLogging(enabled: Boolean) {}
    @JvmStatic fun getInstance(appId: String, context: Context): AdRegistration = this
    @JvmStatic fun setAdNetworkInfo(info: DTBAdNetworkInfo) {}
    @JvmStatic fun setMRAIDSupportedVersions(versions: Array<String>) {}
    @JvmStatic fun setMRAIDPolicy(policy: MRAIDPolicy) {}
}
