/*
 * Counts shows and clicks per AppAd as NativeAdImageView callbacks arrive, and posts them as JSON
 * to the storage host's /stats endpoint. upload snapshots and clears both maps under the object's
 * lock, so events recorded during the request go into fresh counts. When the POST throws or
 * returns a non-200 code, the snapshot is merged back into the live maps to be sent next time. The
 * uploading flag keeps a second upload from starting while one is in flight.
 */
package app.adconfig;

import android.content.Context;

import app.adconfig.AdConfig.AppAd;

import java.io.BufferedOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

class StatsReporter implements NativeAdImageView.ImageViewCallback {
    private Map<AppAd, Integer> clicks = new ConcurrentHashMap<>();
    private Map<AppAd, Integer> shows = new ConcurrentHashMap<>();
    /**
     * Set for the duration of upload and cleared in finally whatever the outcome.
     */
    private AtomicBoolean uploading = new AtomicBoolean();
    private String packageName;

    public StatsReporter(Context context) {
        packageName = context.getPackageName();
    }

    /**
     * Adds each count in now to old, treating a missing key as 0: old {A:2} merged with {A:1, B:3}
     * becomes {A:3, B:3}. It is synchronized with the callbacks so restored counts and new events
     * do not interleave their read-then-write updates.
     */
    private synchronized void merge(Map<AppAd, Integer> old, Map<AppAd, Integer> now) {
        for (AppAd key : now.keySet()) {
            int val = 0;
            if (old.containsKey(key)) {
                val = old.get(key);
            }
            old.put(key, val + now.get(key));
        }
    }

    @Override
    public synchronized void onAdShow(AppAd app) {
        // The read, increment and write happen under the method's lock, so two simultaneous shows
        // of one ad both count; a first show starts at 1.
        Integer prev = shows.get(app);
        prev = prev != null ? prev + 1 : 1;
        shows.put(app, prev);
    }

    @Override
    public synchronized void onAdClick(AppAd app) {
        Integer prev = clicks.get(app);
        prev = prev != null ? prev + 1 : 1;
        clicks.put(app, prev);
    }


    public void upload() {
        // Nothing is sent unless at least one click is pending.
        if (!clicks.isEmpty() && !uploading.get()) {
            uploading.set(true);
            Map<AppAd, Integer> neededUploadClicks = new HashMap<>();
            Map<AppAd, Integer> neededUploadShows = new HashMap<>();

            synchronized (this) {
                for (AppAd key : clicks.keySet()) {
                    neededUploadClicks.put(key, clicks.get(key));
                }

                for (AppAd key : shows.keySet()) {
                    neededUploadShows.put(key, shows.get(key));
                }

                clicks.clear();
                shows.clear();
            }

            String region = Locale.getDefault().getCountry();

            BufferedOutputStream outputStream = null;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(app.storage.StorageApi.host() + "/stats").openConnection();

                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");

                JSONObject object = new JSONObject();
                object.put("r", packageName);
                object.put("l", region);
                JSONArray apps = new JSONArray();
                // One entry per clicked ad: "i" is the ad id, "p" the placement key, "s" its click
                // count, and "c" its show count when it also has shows. Shows of ads with no
                // clicks in this snapshot are not in the payload.
                for (AppAd key : neededUploadClicks.keySet()) {
                    JSONObject o = new JSONObject();
                    o.put("i", key.adId);
                    o.put("p", key.placementKey);
                    o.put("s", neededUploadClicks.get(key).intValue());

                    if (neededUploadShows.containsKey(key)) {
                        o.put("c", neededUploadShows.get(key).intValue());
                    }

                    apps.put(o);
                }
                object.put("a", apps);
                // Prepare the content to send
                byte[] outputBytes = object.toString().getBytes();
                connection.setDoOutput(true);
                outputStream = new BufferedOutputStream(connection.getOutputStream());
                outputStream.write(outputBytes);
                outputStream.flush();
                // Only 200 counts as success; any other code puts the snapshot back into the live
                // maps for the next attempt.
                if (connection.getResponseCode() == 200) {
                    NativeAdLog.logInfo("upload stats successfully");
                } else {
                    NativeAdLog.logWarning("upload stats failed " + connection.getResponseCode());
                    merge(clicks, neededUploadClicks);
                    merge(shows, neededUploadShows);
                }
            } catch (Exception e) {
                e.printStackTrace();
                merge(clicks, neededUploadClicks);
                merge(shows, neededUploadShows);
            } finally {
                AppUtils.closeQuietly(outputStream);
                if (connection != null) {
                    connection.disconnect();
                }
                uploading.set(false);
            }
        }
    }

}
