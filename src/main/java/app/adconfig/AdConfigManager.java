/*
 * Builds the native-ad configuration JSON that getOnlineParam serves, and announces each new
 * version with a local "ACTION_CONFIG_FETCHED" broadcast. start chooses the source. With
 * useSdkConfig set, it asks IxtafenAdConfig for the "list_block" URL, and fetchConfig downloads
 * that URL through FileDownloader. Otherwise loadConfig runs on the given executor: it fetches
 * ads.json from the storage host, turns that text into a second URL and fetches it too, while
 * downloadIfModified skips bodies whose Last-Modified has not advanced. Both paths pass the raw
 * text to buildConfigJson and store the result in the shared configJson field, which stays ""
 * until one of them succeeds.
 */
package app.adconfig;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AtomicFile;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixtafen.ad.core.IxtafenAdConfig;
import com.ixtafen.ad.core.FileDownloader;
import com.ixtafen.ad.core.info.ValueInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;

class AdConfigManager implements OnlineParamSource {
    /**
     * Single shared instance that holds configJson, so every caller of getOnlineParam sees the
     * same loaded config.
     */
    public static final AdConfigManager instance = new AdConfigManager();

    /**
     * Read only by start; false selects the storage-host path through loadConfig.
     */
    private boolean useSdkConfig = false;

    /**
     * Last string built by buildConfigJson, replaced whole on each successful load; getOnlineParam
     * returns it for "native_ads", so it reads as empty until a load succeeds.
     */
    String configJson = "";


    /**
     * Downloads the file at the URL held by valueInfo and, once the downloader reports DONE, reads
     * it from task.filePath and rebuilds configJson. Other result codes are ignored, a null
     * valueInfo does nothing, and parse errors are only printed, leaving the previous configJson
     * in place.
     */
    private void fetchConfig(Context context, ValueInfo valueInfo) {
        if (valueInfo != null) {
            new FileDownloader().download(valueInfo.getString(), (task, info) -> {
                // DONE: the downloaded file is ready to be read
                if (info.code == FileDownloader.DONE) {
                    try {
                        String json = buildConfigJson(com.ixtafen.ad.core.CoreUtils.Files.readText(new File(task.filePath)));
                        configJson = json;
                        // Sent only after configJson is assigned, so a receiver that then calls
                        // getOnlineParam gets the new value.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_CONFIG_FETCHED"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Two-step fetch: the text of apps/<appId>/ads.json, after AdFilter.resolveAdUrl, is used as
     * the URL of the actual config. Any Throwable, including a network failure, is printed and
     * leaves configJson unchanged with no broadcast.
     */
    private void loadConfig(String appId, File configDir, SharedPreferences preferences, Context context) {
        try {
            String adsUrl = downloadIfModified(app.storage.StorageApi.host() + "/apps/" + appId + "/ads.json", new File(configDir, "ads.json"), preferences);
            adsUrl = AdFilter.resolveAdUrl(context, adsUrl);
            // The cache file is named by the decimal hashCode of the resolved URL, so configs from
            // different URLs are kept apart in configDir.
            String json = downloadIfModified(adsUrl, new File(configDir, String.valueOf(adsUrl.hashCode())), preferences);

            configJson = buildConfigJson(json);
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_CONFIG_FETCHED"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the server format (a "configs" array plus paging fields) into the client shape: an
     * "apps" array with fixed colours and flags and per-locale "brief", "title" and "images", plus
     * "listAdConfig" and "bannerAdConfig". Throws if the input is not a JSON object or lacks
     * "configs"; missing per-ad fields become "" or 0 through optString and optInt.
     */
    public String buildConfigJson(String json) throws Exception {
        JSONObject object = new JSONObject(json);
        JSONObject res = new JSONObject();
        JSONArray apps = new JSONArray();
        JSONArray configs = object.getJSONArray("configs");
        for (int i = 0; i < configs.length(); i++) {
            JSONObject config = configs.getJSONObject(i);
            JSONObject clientApp = new JSONObject();
            clientApp.put("bgColor", "#ffffff");
            clientApp.put("briefColor", "#000000");
            clientApp.put("buttonColor", "#007aff");
            clientApp.put("pkg", config.optString("pkg"));
            clientApp.put("link", config.optString("link"));
            clientApp.put("ad_type", config.optString("ad_type"));
            clientApp.put("bannerAd", true);
            clientApp.put("listAd", true);
            String enName = "";
            String enBrief = "";
            String enImgUrl = "";
            // Puts "name" in place before the locales are read; it is overwritten below when an
            // "en" locale exists.
            clientApp.put("name", enName);
            clientApp.put("weight", config.optInt("weight"));
            clientApp.put("adgroup_id", config.optString("adgroup_id"));
            String adId = config.optString("ad_id");
            clientApp.put("ad_id", adId);
            clientApp.put("file_id", config.optString("file_id"));
            clientApp.put("appid", config.optString("appid"));
            JSONObject brief = new JSONObject();
            JSONObject title = new JSONObject();
            JSONArray images = new JSONArray();
            JSONObject locales = null;
            // Each locale key yields one brief entry (alternativeText), one title entry (caption)
            // and one image tagged with its lang; the "en" values are also kept for the
            // de-duplication below.
            if (config.has("locales")) {
                locales = config.getJSONObject("locales");
                for (Iterator<String> it = locales.keys(); it.hasNext(); ) {
                    String key = it.next();
                    JSONObject locale = locales.getJSONObject(key);
                    String alternativeText = locale.optString("alternativeText");
                    String caption = locale.optString("caption");
                    String url = locale.optString("url");
                    brief.put(key, alternativeText);
                    title.put(key, caption);
                    JSONObject image = new JSONObject();
                    // Ads listed in LocalAdIds get a URL built from the id instead of the locale's
                    // url, e.g. ad_id "42" becomes urlPrefix + "42.png", so every locale of such
                    // an ad shares one image URL.
                    if (LocalAdIds.ids.contains(adId)) {
                        image.put("url", String.format("%s%s.png", LocalAdIds.urlPrefix, adId));
                    } else {
                        image.put("url", url);
                    }
                    image.put("lang", key);
                    images.put(image);
                    if ("en".equals(key)) {
                        enName = caption;
                        enBrief = alternativeText;
                        // Read back from the image so enImgUrl reflects the LocalAdIds override
                        // when it applies.
                        enImgUrl = image.getString("url");
                        clientApp.put("name", enName);
                    }
                }
            }
            // Runs only when the en caption is non-empty; otherwise every entry and image is kept
            // as collected. Non-en entries that merely repeat the English text are dropped, e.g.
            // title {en:"Chess", fr:"Chess", de:"Schach"} becomes {en:"Chess", de:"Schach"}; brief
            // is compared with enBrief and title with enName.
            if (!TextUtils.isEmpty(enName)) {
                for (Iterator<String> it = brief.keys(); it.hasNext(); ) {
                    String key = it.next();
                    if (!"en".equals(key) && brief.optString(key).equals(enBrief)) {
                        it.remove();
                    }
                }
                for (Iterator<String> it = title.keys(); it.hasNext(); ) {
                    String key = it.next();
                    if (!"en".equals(key) && title.optString(key).equals(enName)) {
                        it.remove();
                    }
                }
                JSONArray res2 = new JSONArray();
                // The en image is kept with its lang field removed; any other image is kept, with
                // lang, only when its URL differs from the en URL. For a LocalAdIds ad all URLs
                // match, so only the en image survives.
                for (int l = 0; l < images.length(); l++) {
                    JSONObject image = images.getJSONObject(l);
                    if ("en".equals(image.get("lang"))) {
                        image.remove("lang");
                        res2.put(image);
                    } else if (!enImgUrl.equals(image.get("url"))) {
                        res2.put(image);
                    }
                }
                images = res2;
            }
            clientApp.put("brief", brief);
            clientApp.put("title", title);
            clientApp.put("images", images);
            apps.put(clientApp);

        }

        res.put("apps", apps);
        JSONObject listAdConfig = new JSONObject();
        JSONObject bannerAdConfig = new JSONObject();

        // The item count falls back from maxShow to count to 3 whenever a value is missing or not
        // positive: maxShow 0 with count 5 gives 5, and neither present gives 3. An offset not
        // above 0 becomes 1; interval and interval2 default to 10 and 20 when absent.
        int count = object.optInt("maxShow");
        if (count <= 0) {
            count = object.optInt("count");
        }
        int offset = object.optInt("offset");
        if (count <= 0) {
            count = 3;
        }
        if (offset <= 0) offset = 1;
        int interval = object.optInt("interval", 10);
        int interval2 = object.optInt("interval2", 20);

        listAdConfig.put("repeat", true);
        listAdConfig.put("count", count);
        listAdConfig.put("offset", offset);
        listAdConfig.put("interval", interval);
        listAdConfig.put("interval2", interval2);


        bannerAdConfig.put("repeat", true);
        bannerAdConfig.put("count", 1);
        // Half the list offset, rounded down by integer division and capped at 21: offset 1 gives
        // 0, 9 gives 4, and 60 gives 21.
        bannerAdConfig.put("offset", Math.min(offset / 2, 21));
        bannerAdConfig.put("interval", 2);
        bannerAdConfig.put("interval2", 5);

        res.put("listAdConfig", listAdConfig);
        res.put("bannerAdConfig", bannerAdConfig);

        return res.toString();
    }

    /**
     * Takes the SDK path when useSdkConfig is set. Otherwise it loads on the executor, and only
     * when globalParams holds "ixtafenAppId".
     */
    public void start(final Context context, ThreadPoolExecutor threadPoolExecutor) {
        if (useSdkConfig) {
            IxtafenAdConfig.init(context);
            IxtafenAdConfig.getUrl("list_block", valueInfo -> {
                fetchConfig(context, valueInfo);
            });
        } else {
            SharedPreferences preferences = context.getSharedPreferences(".config", Context.MODE_PRIVATE);
            final File configDir = AppUtils.getOrCreateDir(context, "ad_config");
            if (NativeAdManager.globalParams.containsKey("ixtafenAppId")) {
                final String appId = NativeAdManager.globalParams.get("ixtafenAppId").toString();
                // The network work runs on the executor, so start returns before the config
                // exists; callers learn of it through the broadcast.
                threadPoolExecutor.submit(() -> {
                    loadConfig(appId, configDir, preferences, context);
                });
            }
        }
    }

    /**
     * Refreshes the local copy only when the server's Last-Modified is newer than the value stored
     * under "lastModified-" plus the URL's hash, then returns the local file's text either way. A
     * missing header reads as 0, which beats the default -1 once, so such a file is fetched on
     * first use and then kept. Bad URLs and connection errors are rethrown, and a failed copy is
     * rolled back through AtomicFile.
     */
    String downloadIfModified(String url, File to, SharedPreferences preferences) throws Exception {
        URL obj;
        try {
            obj = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw e;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
            // Sends the request so the response headers, including Last-Modified, can be read.
            conn.getResponseCode();
            long lastModified = conn.getLastModified();
            long old = preferences.getLong("lastModified-" + url.hashCode(), -1);
            if (lastModified > old) {
                AtomicFile atomicFile = new AtomicFile(to);

                FileOutputStream fos = null;
                try (InputStream stream = conn.getInputStream()) {
                    fos = atomicFile.startWrite();
                    AppUtils.copyStream(stream, fos);
                    atomicFile.finishWrite(fos);
                    // The timestamp is saved only after finishWrite, so a failed copy leaves the
                    // old value and is tried again on the next call.
                    preferences.edit().putLong("lastModified-" + url.hashCode(), lastModified).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                    atomicFile.failWrite(fos);
                    AppUtils.closeQuietly(fos);
                }
            }
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        return AppUtils.readFile(new File(to.getAbsolutePath()));
    }

    @Override
    public String getOnlineParam(String key) {
        // "native_ads" yields the built config, "native_switch" is fixed at "1", and any other key
        // yields "".
        switch (key) {
            case "native_ads":
                return configJson;
            case "native_switch":
                return "1";
            default:
                return "";
        }
    }


}
