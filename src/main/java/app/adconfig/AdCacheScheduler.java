package app.adconfig;

import android.content.Context;

/** Back on the network: fetches the images of the ads in the current config that are not cached. */
final class AdCacheScheduler {
    static void schedule(Context context) {
        String content = NativeAdManager.onlineParams.getOnlineParam("native_ads");
        // A missing or empty config leaves nothing to fetch.
        if (content == null || content.isEmpty()) return;
        NativeAdManager manager = NativeAdManager.getInstance(context);
        // A config that fails to parse is only printed. Images queued before the failure stay
        // queued.
        try {
            for (AdConfig.AppAd app : AdConfig.parse(manager, content, false).apps) {
                if (!manager.isImageCached(app.imageUrl)) manager.enqueueDownload(app.imageUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
