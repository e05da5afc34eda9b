package app.adconfig;

import java.util.List;

/** A place that shows promo ads: the engine hands it the ads to show and tells it of new images. */
public abstract class AdHolder {
    /** True where the ads are shown in their non-square images. */
    boolean adType;
    /** True for the banner pager, false for a list. */
    boolean banner;

    /**
     * Only banner is set here; adType starts false.
     */
    protected AdHolder(boolean banner) {
        this.banner = banner;
    }

    public abstract void onImageReady(String url);

    public abstract void onResumed();

    public abstract void show(List<AdConfig.AppAd> apps, AdConfig.AdSlotConfig slotConfig);
}
