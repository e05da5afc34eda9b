/*
 * Decides whether ads may show, using a remote "banner_ad" setting and the App checks isLxEnabled
 * and shouldShowAd, and then asks the SdkX ads object to show a banner or an interstitial. When an
 * interstitial is shown, AppState.lastAdTime is stamped, and an event records whether one was
 * available.
 */
package ads;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ixtafen.sdkx.SdkXKt;
import sdk.Analytics;

import com.cyroren.nodraw3d.App;
import com.ixtafen.sdkx.AdType;

import state.AppState;

public class AdManager {

    private static boolean isBannerEnabled() {
        // Only the string "1" after trimming turns banners on, so " 1" enables them and "true" or
        // "2" do not.
        return "1".equals(Analytics.getString("banner_ad").trim());
    }

    public static boolean canShowBanner() {
        return !App.getInst().isLxEnabled() && isBannerEnabled();
    }

    public static void showBanner() {
        SdkXKt.getAds().showAd(AdType.BANNER, null);
    }

    public static void showInterstitial(@NonNull Context activity) {
        if (!App.getInst().isLxEnabled() && App.getInst().shouldShowAd()) {
            if (SdkXKt.getAds().hasAd(AdType.INTERSTITIAL)) {
                SdkXKt.getAds().showAd(AdType.INTERSTITIAL, null);
                AppState.lastAdTime = System.currentTimeMillis();
                AppState.record("has_ad", "interstitial");
            } else {
                AppState.record("no_ad", "interstitial");
            }
        }
    }
}
