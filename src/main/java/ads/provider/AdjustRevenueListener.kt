/*
 * Passes each ad event to the wrapped listener and also sends any non-null revenue to Adjust as
 * AppLovin MAX revenue in USD, tagged with network, ad unit and placement.
 */
package ads.provider

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.applovin.mediation.MaxAd
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.WrapAdListener

/**
 * 将广告预估收益上报给Adjust
 */
internal class AdjustRevenueListener(adListener: AdListener) : WrapAdListener(adListener) {

    override fun onAdRevenue(ad: Ad) {
        super.onAdRevenue(ad)

        // Precondition: rawInfo must be a MaxAd, otherwise the cast throws before anything reaches
        // Adjust.
        val info = ad.rawInfo as MaxAd
        ad.revenue?.let {
            val revenue = AdjustAdRevenue("applovin_max_sdk")
            revenue.setRevenue(it.value, "USD")
            revenue.setAdRevenueNetwork(info.networkName)
            revenue.setAdRevenueUnit(info.adUnitId)
            revenue.setAdRevenuePlacement(info.placement)
            Adjust.trackAdRevenue(revenue)
        }
    }
}
