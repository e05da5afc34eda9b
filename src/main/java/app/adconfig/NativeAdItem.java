/*
 * Plain data for one native ad with public fields, ordered heaviest weight first by compareTo. The
 * nested AdMaterialInfo and AdLayoutConfig hold material variants and placement numbers, and
 * putGlobalParam forwards app-wide parameters to NativeAdManager.
 */
package app.adconfig;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class NativeAdItem implements Comparable<NativeAdItem> {
    public int ctaText;

    public static class AdMaterialInfo {
        public String url;
        public String lang;
        public boolean nonSquare;
    }

    public static class AdLayoutConfig {
        public int count;
        public int offset;
        public int interval;
        public int interval2;
        public boolean repeat;
    }

    public String title;
    public String description;
    public int rating;
    public String packageName;
    public String imageUrl;
    public String iconUrl;
    public boolean enabled;
    public int weight;
    public boolean interstitial;
    public List<AdMaterialInfo> materials;
    public String groupId;
    /**
     * An empty set makes showAdInternal accept the ad for every locale country.
     */
    public Set<String> countries = Collections.EMPTY_SET;
    public String adType;
    public String placementKey;
    public String clickable;
    public int width;
    public int height;
    public String materialId;
    public String materialType;
    public String adId;

    /**
     * One shared mutable instance with every field at its Java default (count 0, repeat false);
     * changes to it are seen by every user.
     */
    public static final AdLayoutConfig DEFAULT_CONFIG = new AdLayoutConfig();

    public static void putGlobalParam(String key, String value) {
        // This key also becomes the app_id sent with each tracked event.
        if ("ixtafenAppId".equals(key)) {
            NativeAdManager.appId = value;
        }
        NativeAdManager.putParam(key, value);
    }

    @Override
    public int compareTo(@NonNull NativeAdItem another) {
        // Descending by weight: an item of weight 5 against one of weight 3 gives 3 - 5 = -2, so
        // the heavier one sorts first.
        int diff = another.weight - this.weight;
        // Ties compare equal; callers shuffle before the stable sort, so equal weights come in random order.
        return diff;
    }
}
