/*
 * Turns a JSON ad configuration into an AdConfig that holds two slot layouts, list and banner,
 * plus a list of app ads. parse reads both required slot objects first, then builds one AppAd per
 * entry in "apps". For each app it keeps only the images whose non-square flag matches the
 * caller's, then narrows them to the device language. An app with no surviving image is dropped.
 * The final list is shuffled with the shared RANDOM and then stably sorted, so tied apps land in
 * random order. A missing required key or an unparsable colour makes parse throw rather than
 * return a partial result.
 */
package app.adconfig;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfig {
    /**
     * One generator shared by all parse calls; it sets the random order of tied apps before
     * sorting, while image order uses Collections.shuffle's own source.
     */
    static final Random RANDOM = new Random();

    public List<AppAd> apps;

    /**
     * Read with optLong, so it is 0 when the JSON has no createdAt.
     */
    public long createdAt;

    public AdSlotConfig listConfig;
    public AdSlotConfig bannerConfig;

    private AdConfig() {
    }

    public static AdConfig parse(NativeAdManager adManager, String content, boolean nonSquare)
            throws Exception {
        AdConfig result = new AdConfig();
        JSONObject config = new JSONObject(content);
        AdSlotConfig listConfig = new AdSlotConfig();

        result.createdAt = config.optLong("createdAt");

        // getJSONObject, getInt and getBoolean throw JSONException when the slot object or its
        // count, offset, interval or repeat is missing, which aborts the whole parse.
        JSONObject listAdConfig = config.getJSONObject("listAdConfig");
        listConfig.count = listAdConfig.getInt("count");
        listConfig.offset = listAdConfig.getInt("offset");
        listConfig.interval = listAdConfig.getInt("interval");
        if (listAdConfig.has("interval2")) {
            listConfig.interval2 = listAdConfig.getInt("interval2");
        }else {
            // Without interval2, the second interval is the first plus 10; interval 5 gives
            // interval2 15.
            listConfig.interval2 = listConfig.interval + 10;
        }
        listConfig.repeat = listAdConfig.getBoolean("repeat");
        result.listConfig = listConfig;

        AdSlotConfig bannerConfig = new AdSlotConfig();
        JSONObject bannerAdConfig = config.getJSONObject("bannerAdConfig");
        bannerConfig.count = bannerAdConfig.getInt("count");
        bannerConfig.offset = bannerAdConfig.getInt("offset");
        bannerConfig.interval = bannerAdConfig.getInt("interval");
        if (bannerAdConfig.has("interval2")) {
            bannerConfig.interval2 = bannerAdConfig.getInt("interval2");
        }else {
            bannerConfig.interval2 = bannerConfig.interval + 10;
        }
        bannerConfig.repeat = bannerAdConfig.getBoolean("repeat");
        result.bannerConfig = bannerConfig;

        result.apps = new ArrayList<>();

        JSONArray apps = config.getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            JSONObject jsonAppObject = apps.getJSONObject(i);
            AppAd appAd = new AppAd();
            // The JSON flags bannerAd and listAd are stored in enabled and interstitial;
            // optBoolean makes both false when absent.
            appAd.enabled = jsonAppObject.optBoolean("bannerAd");
            appAd.interstitial = jsonAppObject.optBoolean("listAd");

            appAd.title = jsonAppObject.getString("name");
            appAd.placementKey = jsonAppObject.getString("pkg");
            // With no manager the raw JSON weight is stored; otherwise the manager maps the
            // placement key and raw weight to the stored weight.
            appAd.weight = adManager == null ? jsonAppObject.getInt("weight") :
                    adManager.getShowWeight(appAd.placementKey, jsonAppObject.getInt("weight"));
            // optString yields empty strings, not null, for a missing link, adgroup_id, ad_id,
            // appid or ad_type.
            appAd.packageName = jsonAppObject.optString("link");
            appAd.groupId = jsonAppObject.optString("adgroup_id");
            appAd.adId = jsonAppObject.optString("ad_id");
            appAd.clickable = jsonAppObject.optString("appid");
            appAd.adType = jsonAppObject.optString("ad_type");
            // An ad is online only when ad_id is non-empty and not in LocalAdIds.ids; online ads
            // take materialId from file_id, while local ones get the fixed id "local".
            appAd.materialType = !TextUtils.isEmpty(appAd.adId)
                    && !LocalAdIds.ids.contains(appAd.adId) ? "img_online" :
                    "img_local";
            appAd.materialId = "img_local".equals(appAd.materialType) ? "local" :
                    jsonAppObject.optString("file_id");

            String countries = jsonAppObject.optString("zones");
            // countries stays null when zones is empty or absent; otherwise it holds each
            // comma-separated entry lower-cased but not trimmed, so "US, GB" gives "us" and " gb".
            if (!TextUtils.isEmpty(countries)) {
                appAd.countries = new HashSet<>();
                String[] split = countries.split(",");
                if (split != null && split.length > 0) {
                    for (String str : split) {
                        appAd.countries.add(str.toLowerCase());
                    }
                }
            }

            JSONArray images = jsonAppObject.getJSONArray("images");
            appAd.materials = new ArrayList<>();

            // langs gathers the language of every image, including images dropped below for the
            // wrong shape.
            Set<String> langs = new HashSet<>();
            for (int j = 0; j < images.length(); j++) {
                JSONObject image = images.getJSONObject(j);
                NativeAdItem.AdMaterialInfo materialInfo = new NativeAdItem.AdMaterialInfo();
                materialInfo.url = image.getString("url");
                materialInfo.lang = image.optString("lang");
                if (!TextUtils.isEmpty(materialInfo.lang)) {
                    langs.add(materialInfo.lang);
                }
                materialInfo.nonSquare = image.optBoolean("nonsquare");
                // An image is kept only when its nonsquare flag equals the caller's nonSquare; a
                // missing flag reads as false.
                if (materialInfo.nonSquare == nonSquare) {
                    appAd.materials.add(materialInfo);
                }
            }

            // Apps whose image list is empty after the shape filter are never added to
            // result.apps.
            if(!appAd.materials.isEmpty()) {

                // Narrowing runs only when some image names a language and more than one image is
                // left. An image survives if its lang equals the device language, or if no image
                // carries the device language and this image has none. Removal stops once one
                // image remains, even an unmatched one: for [en, de] on a French device, en is
                // removed, the size drops to 1, and de is kept.
                if(!langs.isEmpty() && appAd.materials.size() > 1) {
                    Iterator<NativeAdItem.AdMaterialInfo> iterator = appAd.materials.iterator();
                    String currentLang = Locale.getDefault().getLanguage();
                    boolean containsCurrentLang = langs.contains(currentLang);
                    while (iterator.hasNext()) {
                        NativeAdItem.AdMaterialInfo data = iterator.next();
                        if(currentLang.equalsIgnoreCase(data.lang) ||
                                (!containsCurrentLang && TextUtils.isEmpty(data.lang))){
                            continue;
                        }
                        iterator.remove();
                        if(appAd.materials.size() == 1){
                            break;
                        }
                    }

                }

                // Shuffling before taking index 0 picks imageUrl at random among the surviving
                // images on each parse.
                Collections.shuffle(appAd.materials);

                appAd.imageUrl = appAd.materials.get(0).url;
                if (jsonAppObject.has("title")) {
                    JSONObject description = jsonAppObject.getJSONObject("title");
                    // The title object fills description and the brief object fills iconUrl, both
                    // through pickLocalizedText, so either is null when no candidate language key
                    // exists.
                    appAd.description = pickLocalizedText(description);
                }
                if (jsonAppObject.has("brief")) {
                    JSONObject brief = jsonAppObject.getJSONObject("brief");
                    appAd.iconUrl = pickLocalizedText(brief);
                }

                // some extra fields
                String bgColor = jsonAppObject.optString("bgColor");
                // Color.parseColor throws IllegalArgumentException for an unrecognised colour, and
                // that propagates out of parse. The bgColor, buttonColor, titleColor and
                // briefColor ints are stored in width, height, ctaText and rating.
                if(!TextUtils.isEmpty(bgColor)){
                    appAd.width = Color.parseColor(bgColor);
                }
                String buttonColor = jsonAppObject.optString("buttonColor");
                if(!TextUtils.isEmpty(buttonColor)){
                    appAd.height = Color.parseColor(buttonColor);
                }
                String titleColor = jsonAppObject.optString("titleColor");
                if(!TextUtils.isEmpty(titleColor)){
                    appAd.ctaText = Color.parseColor(titleColor);
                }
                String briefColor = jsonAppObject.optString("briefColor");
                if(!TextUtils.isEmpty(briefColor)){
                    appAd.rating = Color.parseColor(briefColor);
                }

                result.apps.add(appAd);
            }
        }
        Collections.shuffle(result.apps, RANDOM);
        // Collections.sort is stable, so apps that compare equal by the ordering AppAd inherits
        // keep the random order the shuffle gave them.
        Collections.sort(result.apps);
        return result;
    }

    /**
     * Tries keys in the order language-country, language, "en", "en-US"; a de_AT device checks
     * "de-AT", "de", "en", then "en-US", and gets null if none is present.
     */
    private static String pickLocalizedText(JSONObject jsonObject) throws JSONException {
        String lang = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        String[] langs = new String[]{
                lang + "-" + country,
                lang,
                "en",
                "en-US",
        };
        for (String l : langs) {
            if (jsonObject.has(l)) {
                return jsonObject.getString(l);
            }
        }
        return null;
    }

    /**
     * Empty subclass; every field and the sort order come from NativeAdItem.
     */
    public static class AppAd extends NativeAdItem {

    }

    public static class AdSlotConfig extends NativeAdItem.AdLayoutConfig {

    }


}
