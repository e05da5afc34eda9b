package ads;

import android.content.Context;

import androidx.annotation.NonNull;

import sdk.ScreenInsets;
import sdk.Analytics;

import com.cyroren.nodraw3d.App;
import com.ixtafen.sdkx.AdType;

import tracking.AppState;

public class AdManager {

    private static boolean isBannerEnabled() {
        // Banners are on only when the remote value is exactly "1" after trimming.
        return "1".equals(Analytics.getString("banner_ad").trim());
    }

    public static boolean canShowBanner() {
        return !App.getInstance().isLxEnabled() && isBannerEnabled();
    }

    public static void showBanner() {
        ScreenInsets.show(AdType.BANNER);
    }

    public static void showInterstitial(@NonNull Context activity) {
        // Nothing is logged when either gate fails. has_ad/no_ad are counted only for attempts
        // that pass both.
        if (!App.getInstance().isLxEnabled() && App.getInstance().shouldShowAd()) {
            if (ScreenInsets.canShow(AdType.INTERSTITIAL)) {
                ScreenInsets.show(AdType.INTERSTITIAL);
                AppState.log("has_ad", "interstitial");
            } else {
                AppState.log("no_ad", "interstitial");
            }
        }
    }
}
