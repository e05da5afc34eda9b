/*
 * Process-wide singleton that picks native ads for each AdHolder and shows them: it reads the ad
 * config from online parameters (or the test.json asset in test mode), filters, weights and
 * truncates the list, then hands it to the holder. Ad images are downloaded into a disk cache on
 * background threads, and holders hear of each finished image through the main handler. Activity
 * lifecycle callbacks keep per-activity-class maps of registered, pending and network-waiting
 * holders and retry deferred shows on resume, on the first config fetch and when connectivity
 * returns. Show and click events go through static trackers that need no instance.
 */
package app.adconfig;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NativeAdManager {

    // activity name
    private String pendingActivityName;
    /**
     * Class name of the last resumed activity; showPendingAds and setPendingPrompt key off it.
     */
    private String currentActivityName;

    /**
     * Holder parked by setPendingPrompt; onResumed is called on it when an activity of the
     * recorded class resumes, and it is dropped when that class is destroyed.
     */
    private AdHolder pendingHolder;
    private Activity currentActivity;

    /**
     * Static, so it is created once by initTracker and shared by the static track methods.
     */
    static EventTracker tracker;
    /**
     * Set from the manifest meta-data native.ad.test; when true, showAdInternal skips the enable
     * checks and reads test.json from assets, and stats upload stays off.
     */
    boolean testMode;
    /**
     * isDisabledByConfig and the constructor compare this by identity with SdkParams.INSTANCE and
     * AdConfigManager.instance, so replacing it changes which of those rules applies.
     */
    static OnlineParamSource onlineParams = AdConfigManager.instance;

    static Map<String, Object> globalParams = new HashMap<>();
    static String appId = "";
    static String versionName = "x.x.x";
    static String abTest = "";
    /**
     * Material id mapped to the area id of its latest show, read and written by trackShow.
     */
    private static Map<String, String> shownAds = new ConcurrentHashMap<>();
    private static String areaId = "";

    /**
     * 32 MiB, that is 33,554,432 bytes; checked once per process in initImageCache, not while
     * downloading.
     */
    private static long maxCacheBytes = 32 * 1024 * 1024;
    /**
     * Debounce window for connectivity broadcasts.
     */
    private static long receiverDelayMs = 1000;

    private static NativeAdManager instance;

    private DownloadExecutor downloadExecutor;

    StatsReporter statsReporter;
    /**
     * A single thread, so stats uploads triggered by repeated backgrounding run one after another.
     */
    private ExecutorService trimExecutor = Executors.newSingleThreadExecutor();

    /**
     * Written from download threads by markDownloaded, hence synchronized. It mixes entries: the
     * constructor loads the hashed keys stored in downloadPrefs while markDownloaded adds raw
     * URLs, which is why isImageCached also checks the prefs by key.
     */
    private Set<String> downloadedUrls = Collections.synchronizedSet(new HashSet<>());
    private File imageDir;
    private SharedPreferences weightPrefs, downloadPrefs;

    /**
     * URLs already handed to the download executor; entries are never removed, so a URL is
     * submitted at most once per process, even when its download fails.
     */
    private Set<String> queuedUrls = new HashSet<>();

    /**
     * Message 1 carries a downloaded URL and is passed to every registered holder of every
     * activity class.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String url = (String) msg.obj;
                // notify onImageReady to all adapters
                for (Set<AdHolder> value : activityAdHolders.values()) {
                    for (AdHolder adapter : value) {
                        adapter.onImageReady(url);
                    }
                }
            }
        }
    };

    /**
     * Changed only by onNetworkChanged after the debounce; showAdInternal reads it to choose
     * between showing every ad and showing only ads with cached images.
     */
    private boolean networkConnected;

    /**
     * True only outside test mode and when online param upload_stats is 1 at construction time.
     */
    private boolean uploadStats;

    /**
     * Each broadcast cancels the queued runnable and posts a new one, so a burst of changes within
     * receiverDelayMs yields a single onNetworkChanged carrying the latest state. The cache
     * scheduler, by contrast, is started on every connected broadcast without debouncing.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            final boolean isConnected = AppUtils.isNetworkConnected(context);
            // 与onTrimMemory的回调参数都运行在主线程,无需同步
            if (pendingReceiverRunnable != null) {
                mainHandler.removeCallbacks(pendingReceiverRunnable);
                pendingReceiverRunnable = null;
            }

            pendingReceiverRunnable = new Runnable() {
                @Override
                public void run() {
                    onNetworkChanged(isConnected);
                    pendingReceiverRunnable = null;
                }
            };
            mainHandler.postDelayed(pendingReceiverRunnable, receiverDelayMs);
            if (isConnected) {
                AdCacheScheduler.schedule(context);
            }
        }
    };
    private Runnable pendingReceiverRunnable;
    /**
     * True at start and again after the UI is hidden; the next resume then registers
     * connectivityReceiver.
     */
    private boolean firstResume = true;

    private boolean receiverRegistered = false;
    /**
     * Activity class name to show runnables whose offline show lacked some images;
     * onNetworkChanged reposts and clears them once connected.
     */
    private Map<String, Set<Runnable>> waitingRunnables = new HashMap<>();

    // activity name -> AdHolder
    private Map<String, Set<AdHolder>> activityAdHolders = new HashMap<>();

    // activity name -> AdHolder
    private Map<String, Set<AdHolder>> pendingAdHolders = new HashMap<>();

    /**
     * Holder to the ads cut off beyond the slot count in showAdInternal (empty when offline or
     * when nothing was cut), not the ads actually shown.
     */
    Map<AdHolder, List<AdConfig.AppAd>> displayedAds = new HashMap<>();
    /**
     * Reset to 0 by each showAdInternal and dropped with the holder's activity.
     */
    Map<AdHolder, Integer> impressionCounts = new HashMap<>();

    /**
     * The cache key is the decimal String.hashCode of the URL, used as both file name and prefs
     * key, so two URLs with equal hash codes share one cache file.
     */
    @NonNull
    private String keyOf(String url) {
        return String.valueOf(url.hashCode());
    }

    /**
     * One options object shared by every decode thread; only inSampleSize is set, in the
     * constructor.
     */
    private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    private ExecutorService imageExecutor;

    /**
     * Runs once from the constructor and creates imageExecutor and downloadExecutor, which later
     * code needs. Trimming counts files, not bytes: with 10 cached files over the limit the 5
     * oldest are deleted, with 11 also 5, and the remaining total may still exceed maxCacheBytes.
     */
    private void initImageCache(Context context) {
        imageExecutor = Executors.newCachedThreadPool();
        downloadExecutor = new DownloadExecutor();
        imageDir = AppUtils.getOrCreateDir(context, "ad_image");
        File[] files = imageDir.listFiles();
        long totalSize = 0;
        for (File file : files) {
            totalSize += file.length();
        }
        // 缓存超过某一额度就删除一半最老图片
        if (totalSize > maxCacheBytes) {
            List<File> fileList = new ArrayList<>();
            fileList.addAll(Arrays.asList(files));
            // Ascending by lastModified, so the oldest files come first and are the ones deleted.
            Collections.sort(fileList, (file1, file2) ->
                    file1.lastModified() > file2.lastModified() ? 1 : (file1.lastModified() == file2.lastModified() ? 0 : -1));
            for (int i = 0; i < fileList.size() / 2; i++) {
                fileList.get(i).delete();
            }
        }
    }

    /**
     * Order matters: testMode is read from meta-data before uploadStats depends on it, and
     * initImageCache creates downloadExecutor before AdConfigManager.start receives it.
     */
    private NativeAdManager(Context context) {

        initTracker();
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // weightPrefs holds per-package show weights; downloadPrefs holds one boolean per cached
        // image key.
        weightPrefs = context.getSharedPreferences(".ad_weight", Context.MODE_PRIVATE);
        downloadPrefs = context.getSharedPreferences(".ad_download", Context.MODE_PRIVATE);
        // load downloaded file;
        Map<String, ?> downloaded = downloadPrefs.getAll();
        if (downloaded != null) {
            for (String s : downloaded.keySet()) {
                downloadedUrls.add(s);
            }
        }
        statsReporter = new StatsReporter(context);

        Resources resources = context.getResources();
        // On displays under 600 px wide, cached images decode at half width and height, a quarter
        // of the pixels.
        if (resources.getDisplayMetrics().widthPixels < 600) {
            decodeOptions.inSampleSize = 2;
        }

        // apk包中 AndroidManifest.xml文件的meta-data读取
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            // A missing key leaves testMode false; a null metaData bundle throws and is caught
            // below with the same result.
            if (bundle.containsKey("native.ad.test")) {
                testMode = bundle.getBoolean("native.ad.test");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (testMode) {
            uploadStats = false;
        } else if ("1".equals(onlineParams.getOnlineParam("upload_stats"))) {
            uploadStats = true;
        }

        // load image cache dir
        initImageCache(context);

        final Application app = (Application) context.getApplicationContext();
        networkConnected = AppUtils.isNetworkConnected(app);
        // TRIM_MEMORY_UI_HIDDEN means the app's UI is no longer visible: the connectivity receiver
        // is dropped until the next resume and stats are uploaded off the main thread.
        app.registerComponentCallbacks(new ComponentCallbacks2() {

            @Override
            public void onTrimMemory(int level) {
                if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                    firstResume = true;
                    if (receiverRegistered) {
                        try {
                            app.unregisterReceiver(connectivityReceiver);
                            receiverRegistered = false;
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }

                    // 未联网不发送请求.
                    if (uploadStats && networkConnected) {
                        trimExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                statsReporter.upload();
                            }
                        });
                    }
                }
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {

            }

            @Override
            public void onLowMemory() {

            }
        });

        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Remembered so showPendingAds and setPendingPrompt target the activity now in
                // front.
                currentActivityName = activity.getClass().getName();
                currentActivity = activity;
                if (firstResume) {
                    firstResume = false;
                    app.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                    receiverRegistered = true;
                }
                // Matched by class name only, so any instance of the recorded activity class
                // resumes the parked holder, and only once.
                if (currentActivityName.equals(pendingActivityName) && pendingHolder != null) {
                    // 恢复后直接展示
                    pendingHolder.onResumed();
                    pendingActivityName = null;
                    pendingHolder = null;
                }
                // Holders deferred while ads were disabled are retried on every resume.
                showPendingAds();
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // All state is keyed by class name, so destroying one instance of an activity
                // class also discards holders registered by another live instance of the same
                // class.
                String activityName = activity.getClass().getName();
                waitingRunnables.remove(activityName);
                pendingAdHolders.remove(activityName);
                Set<AdHolder> holders = activityAdHolders.remove(activityName);
                if (holders != null) {
                    for (AdHolder holder : holders) {
                        displayedAds.remove(holder);
                        impressionCounts.remove(holder);
                    }
                }
                if (activityName.equals(pendingActivityName)) {
                    pendingHolder = null;
                }
            }
        });
        final Context applicationContext = context.getApplicationContext();
        // One-shot: it shows pending ads on the first ACTION_CONFIG_FETCHED broadcast and then
        // unregisters, so later fetches do not retry pending holders this way.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showPendingAds();
                LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(this);
            }
        };
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(receiver, new IntentFilter("ACTION_CONFIG_FETCHED"));
        // Only the default parameter source is started here.
        if (onlineParams == AdConfigManager.instance) {
            AdConfigManager.instance.start(applicationContext, downloadExecutor);
        }
    }

    /**
     * Disabled only when the SdkParams source is in use and its control check returns true.
     */
    static boolean isDisabledByConfig() {
        return onlineParams == SdkParams.INSTANCE && SdkParams.isCheckCtrl();
    }

    /**
     * Builds the instance on first use and, in that path only, stores first_version and first_time
     * in the .variables prefs unless an earlier run already did.
     */
    public static NativeAdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NativeAdManager.class) {
                instance = new NativeAdManager(context);
                SharedPreferences prefs = context.getSharedPreferences(".variables", Context.MODE_PRIVATE);
                if (!prefs.contains("first_version")) {
                    prefs.edit()
                            .putString("first_version", AppUtils.getAppVersion(context))
                            .putLong("first_time", System.currentTimeMillis())
                            .apply();
                }
            }
        }
        return instance;
    }

    /**
     * Returns at once; the download itself runs on downloadExecutor.
     */
    public void enqueueDownload(final String url) {
        if (queuedUrls.add(url)) {
            NativeAdLog.logDebug("enqueueDownload " + url);
            downloadExecutor.submit(() -> downloadImage(url));
        }
    }

    /**
     * Runs on a download thread. The URL is marked downloaded only after the stream has been
     * copied and flushed; on any exception it stays unmarked and no message is posted.
     */
    private void downloadImage(String url) {
        // 下载图片
        URL imgUrl;
        try {
            imgUrl = new URL(url);
        } catch (MalformedURLException exception) {
            exception.printStackTrace();
            NativeAdLog.logDebug("MalformedURLException " + url);
            return;
        }
        try (InputStream in = new BufferedInputStream(imgUrl.openStream());
             OutputStream out = new FileOutputStream(getImagePath(url))) {
            AppUtils.copyStream(in, out);
            out.flush();
            markDownloaded(url);
            NativeAdLog.logDebug("download success " + url);
            // 1 download success
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = url;
            mainHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            NativeAdLog.logDebug("download failed " + url);
        }
    }

    /**
     * Always the .png suffix on the hashed key, whatever the image format.
     */
    public String getImagePath(String url) {
        return new File(imageDir, keyOf(url)).getAbsolutePath() + ".png";
    }

    public void markDownloaded(String url) {
        // The prefs get the hashed key and the in-memory set the raw URL; isImageCached checks
        // both.
        if (!downloadedUrls.contains(url)) {
            downloadPrefs.edit().putBoolean(keyOf(url), true).apply();
            downloadedUrls.add(url);
        }
    }

    public static void putParam(String key, String value) {
        globalParams.put(key, value);
        // 删除之前的areaId的参数
        if ("area_id".equals(key)) {
            // Example: with areaId x, putting area_id y has already overwritten the area_id entry,
            // then every other entry whose value is x is removed whatever its key, and y is
            // recorded. A first call or a repeat of the same value removes nothing.
            if (!TextUtils.isEmpty(areaId) && !value.equals(areaId)) {
                Iterator<Map.Entry<String, Object>> iterator = globalParams.entrySet().iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().getValue().equals(areaId)) {
                        iterator.remove();
                    }
                }
            }
            areaId = value;
        }
    }

    /**
     * Each event carries the area id, the ab test tag when set, the ad's type, material and ids,
     * and the app id set through putGlobalParam.
     */
    private static void trackEvent(String event, NativeAdItem adItem) {
        Map<String, Object> eventParams = new HashMap<>();
        if (globalParams.containsKey("area_id")) {
            eventParams.put("area_id", globalParams.get("area_id"));
        }
        if (!TextUtils.isEmpty(abTest)) {
            eventParams.put("abtest", abTest);
        }
        eventParams.put("ad_type", adItem.adType);
        eventParams.put("ad_material_type", adItem.materialType);
        eventParams.put("ad_material_id", adItem.materialId);
        eventParams.put("ad_group_id", adItem.groupId);
        eventParams.put("ad_id", adItem.adId);
        eventParams.put("app_id", appId);
        tracker.track(event, eventParams);
        if (NativeAdLog.debugEnabled) {
            NativeAdLog.logInfo(String.format("trackEvent key:%s, params:%s", event, eventParams));
        }
    }

    /**
     * Ads without a materialId are only logged, never tracked.
     */
    public static void trackClick(NativeAdItem adItem) {
        // 埋点
        if (!TextUtils.isEmpty(adItem.materialId)) {
            trackEvent("ad_click", adItem);
        } else {
            NativeAdLog.logInfo("ad_id:" + adItem.adId + " has no materialId");
        }
    }

    public static void trackShow(NativeAdItem adItem) {
        if (!TextUtils.isEmpty(adItem.materialId)) {
            boolean track = true;
            // 同一素材id在同一地区id下不重复上报展示
            if (shownAds.containsKey(adItem.materialId)) {
                if (shownAds.get(adItem.materialId).equals(areaId)) {
                    track = false;
                }
            }
            // The area of the latest show is recorded, so a material tracks once per area change.
            shownAds.put(adItem.materialId, areaId);
            if (track) {
                trackEvent("ad_show", adItem);
            }
        } else {
            NativeAdLog.logInfo("ad_id:" + adItem.adId + " has no materialId");
        }
    }

    /**
     * Throwable is caught so that errors raised while creating YfEventTracker, not just
     * exceptions, switch to the fallback tracker; being static, tracker is set once per process.
     */
    private void initTracker() {
        if (tracker == null) {
            try {
                tracker = new YfEventTracker();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                tracker = new EventTracker() {
                    @Override
                    public void track(String event, Map<String, Object> eventParams) {
                        TrackerFallback.track(this, event, eventParams);
                    }
                };
            }
        }
    }

    /**
     * The persisted weight for a package, or defaultNum when none was stored.
     */
    public int getShowWeight(String packageName, int defaultNum) {
        return weightPrefs.getInt(packageName, defaultNum);
    }

    /**
     * Calls showAdInternal with useResumePage false so it never removes holders from the set being
     * iterated here; the set is then cleared and dropped.
     */
    void showPendingAds() {
        if (pendingAdHolders.containsKey(currentActivityName) && isNativeEnabled() && currentActivity != null) {
            Set<AdHolder> set = pendingAdHolders.get(currentActivityName);
            for (AdHolder adapter : set) {
                showAdInternal(currentActivity, adapter, false);
            }
            set.clear();
            pendingAdHolders.remove(currentActivityName);
        }
    }

    /**
     * Acts only on a real transition; on becoming connected every waiting show runnable is posted
     * again, whatever activity registered it, and the waiting map is emptied.
     */
    void onNetworkChanged(boolean connected) {
        if (networkConnected != connected) {
            networkConnected = connected;
            // notify load wait
            if (connected && !waitingRunnables.isEmpty()){
                for (Set<Runnable> set : waitingRunnables.values()) {
                    for (Runnable runnable : set) {
                        mainHandler.post(runnable);
                    }
                }
                waitingRunnables.clear();
            }
        }
    }

    /**
     * Cached if marked in this process, a content URI (read directly, never downloaded), or marked
     * in prefs by an earlier run.
     */
    public boolean isImageCached(String url) {
        return downloadedUrls.contains(url) || AppUtils.isContentUri(url) || downloadPrefs.contains(keyOf(url));
    }

    /**
     * Content URIs are set synchronously; cached files are decoded on imageExecutor and posted
     * back through a weak reference so a discarded view is not retained; otherwise the view is
     * cleared and a download queued. The view is not updated when that download ends; holders
     * learn of it through onImageReady.
     */
    public void loadImage(final ImageView iconVu, final String url) {
        // 已经下载了
        if (isImageCached(url)) {
            if (AppUtils.isContentUri(url)) {
                iconVu.setImageURI(Uri.parse(url));
            } else {
                // 从缓存加载
                final WeakReference<ImageView> vuRef = new WeakReference<>(iconVu);
                imageExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bitmap = BitmapFactory.decodeFile(getImagePath(url), decodeOptions);
                        final ImageView vu = vuRef.get();
                        // A failed decode or a collected view skips the update without notice.
                        if (bitmap != null && vu != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    vu.setImageBitmap(bitmap);
                                }
                            });
                        }
                    }
                });
            }
        } else {
            iconVu.setImageBitmap(null);
            enqueueDownload(url);
        }
    }

    /** The ads of the current config, best first; none while it has not been fetched. */
    public List<AdConfig.AppAd> configuredAds() {
        try {
            // Any exception from parsing yields an empty list.
            return AdConfig.parse(this, onlineParams.getOnlineParam("native_ads"), false).apps;
        } catch (Exception e) {
            return Collections.emptyList();
        }
    }

    /**
     * Stores 0, which getShowWeight then returns instead of the configured weight, placing that
     * package behind every ad with positive weight.
     */
    public void resetWeight(String packageName) {
        weightPrefs.edit().putInt(packageName, 0).apply();
    }

    /**
     * useResumePage true removes the holder from its activity's pending set when it can be shown
     * now.
     */
    public void showAd(Activity activity, AdHolder holder) {
        showAdInternal(activity, holder, true);
    }

    /**
     * Enabled only when SdkParams does not disable it, native_switch is 1, native_ads is non-empty
     * and the app version differs from no_ad_version_name.
     */
    static boolean isNativeEnabled() {
        if (isDisabledByConfig()) {
            return false;
        }
        if (!"1".equals(onlineParams.getOnlineParam("native_switch"))) {
            return false;
        }
        String ads = onlineParams.getOnlineParam("native_ads");
        if (TextUtils.isEmpty(ads)) {
            return false;
        }
        String noAdVer = onlineParams.getOnlineParam("no_ad_version_name");
        return !versionName.equals(noAdVer);
    }

    /**
     * Parks the holder for the activity currently in front; a later call replaces it.
     */
    void setPendingPrompt(AdHolder holder) {
        pendingActivityName = currentActivityName;
        pendingHolder = holder;
    }

    /**
     * Shows at once when ads are enabled or in test mode, otherwise parks the holder in
     * pendingAdHolders for showPendingAds.
     */
    public void showAdInternal(Activity activity, AdHolder holder, boolean useResumePage) {
        String name = activity.getClass().getName();
        if ((testMode || NativeAdManager.isNativeEnabled())) {
            // Registering lets the holder receive onImageReady and be cleaned up with its
            // activity; the HashSet ignores repeat calls for the same holder.
            Set<AdHolder> set = activityAdHolders.get(name);
            if (set == null) {
                set = new HashSet<>();
            }
            set.add(holder);
            activityAdHolders.put(name, set);
            // Skipped when called from showPendingAds, which is iterating that very set.
            if (useResumePage && pendingAdHolders.containsKey(name)) {
                pendingAdHolders.get(name).remove(holder);
            }
            String content;
            if (testMode) {
                AssetManager assets = activity.getAssets();
                // Lines of test.json are joined without line breaks; a read error keeps whatever
                // was read so far.
                InputStream in = null;
                StringBuilder builder = new StringBuilder();
                try {
                    in = assets.open("test.json");

                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    AppUtils.closeQuietly(in);
                }
                content = builder.toString();
            } else {
                content = onlineParams.getOnlineParam("native_ads");
            }
            try {
                AdConfig config = AdConfig.parse(this, content, holder.adType);
                // Lower-cased to match countries entries, so a default locale country US becomes
                // us.
                String country = Locale.getDefault().getCountry().toLowerCase();
                List<AdConfig.AppAd> validApps = new ArrayList<>();
                AdConfig.AdSlotConfig config2;
                if (holder.banner) {
                    config2 = config.bannerConfig;
                } else {
                    config2 = config.listConfig;
                }
                for (int i = 0; i < config.apps.size(); i++) {
                    AdConfig.AppAd app = config.apps.get(i);
                    // Ads whose placementKey names an installed package are never offered.
                    if (!AppUtils.isPackageInstalled(activity, app.placementKey)) {
                        // banner只展示enabled的广告
                        if (holder.banner && !app.enabled) {
                            continue;
                        }
                        // 地区限制
                        if (app.countries.isEmpty() || app.countries.contains(country)) {
                            // 从已持久化的本地数据读取
                            app.weight = getShowWeight(app.placementKey, app.weight);
                            // An empty countries set admits every locale, and the weight was just
                            // replaced by any persisted value.
                            validApps.add(app);
                        }
                    }
                }
                // 根据优先级从高到低排序
                Collections.shuffle(validApps, AdConfig.RANDOM);
                Collections.sort(validApps);
                // Only count apps are kept, and the overflow is saved as backups only when
                // online.
                if (validApps.size() > config2.count) {
                    // Example: with count 3 and 5 valid ads, the first 3 stay in validApps and the
                    // other 2 move to restApps; count 0 moves every ad out and leaves the holder
                    // an empty list.
                    Iterator<AdConfig.AppAd> iterator = validApps.iterator();
                    for (int i = 0; i < config2.count; i++) {
                        iterator.next();
                    }
                    List<AdConfig.AppAd> restApps = new ArrayList<>();
                    while (iterator.hasNext()) {
                        restApps.add(iterator.next());
                        iterator.remove();
                    }
                    displayedAds.put(holder, networkConnected ? restApps : Collections.<AdConfig.AppAd>emptyList());
                } else {
                    displayedAds.put(holder, Collections.<AdConfig.AppAd>emptyList());
                }
                impressionCounts.put(holder, 0);

                // Both names refer to the same list instance.
                final List<AdConfig.AppAd> unmodifiableApps = validApps;
                final List<AdConfig.AppAd> modifiableApps = validApps;
                final AdConfig.AdSlotConfig slotConfig = config2;
                final Runnable showRunnable = new Runnable() {
                    @Override
                    public void run() {
                        holder.show(modifiableApps, slotConfig);
                    }
                };
                if (networkConnected) {
                    // Posted rather than called, so the holder shows on the main thread after this
                    // method returns.
                    mainHandler.post(showRunnable);
                } else {
                    List<AdConfig.AppAd> hasCacheIcons = new ArrayList<>();
                    // Offline, only ads whose image is already cached are shown, synchronously.
                    for (AdConfig.AppAd app : modifiableApps) {
                        if (isImageCached(app.imageUrl)) {
                            hasCacheIcons.add(app);
                        }
                    }
                    holder.show(hasCacheIcons, config2);
                    // 有图片未缓存时,联网后重新展示
                    if (hasCacheIcons.size() < unmodifiableApps.size()) {
                        // If any image is missing, the full show is queued under this activity and
                        // reposted by onNetworkChanged once connected, showing the complete list
                        // then.
                        Set<Runnable> set2 = waitingRunnables.get(name);
                        if (set2 == null) {
                            set2 = new HashSet<>();
                            waitingRunnables.put(name, set2);
                        }
                        set2.add(showRunnable);
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a parse error, only logs; the holder stays registered but
                // is not shown.
                e.printStackTrace();
            }
        } else {
            // Deferred holders keyed by activity class wait here for showPendingAds, which runs on
            // resume and on the first config fetch.
            Set<AdHolder> set = pendingAdHolders.get(name);
            if (set == null) {
                set = new HashSet<>();
            }
            set.add(holder);
            pendingAdHolders.put(name, set);
            NativeAdLog.logDebug("pendingNativeAdAdapters add, from:" + name);
        }
    }
}
