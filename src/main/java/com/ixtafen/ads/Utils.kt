/*
 * Holds process-wide SDK state and helpers: config strings loaded by name into a map, a network
 * flag kept current by a ConnectivityManager callback and fanned out to listeners, the last
 * foreground host activity, and init routines for Adjust, Umeng and YFDataAgent. loadConfig has to
 * run before the init functions, because getConfig returns "" for names not yet loaded and each
 * provider is skipped when its id is not valid. Adjust attribution that arrives before YFDataAgent
 * reports success is parked in pendingAttribution and sent from onInitSuccess. The file also
 * builds full-screen policy dialogs from generated HTML and reports a one-time RAM event and a
 * signing-certificate hash.
 */
package com.ixtafen.ads

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageButton

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel
import com.adjust.sdk.imei.AdjustImei
import com.adjust.sdk.oaid.AdjustOaid
import com.ixtafen.sdkx.EventEndPoint
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack
import com.umeng.analytics.MobclickAgent
import com.umeng.cconfig.RemoteConfigSettings
import com.umeng.cconfig.UMRemoteConfig
import com.umeng.commonsdk.UMConfigure

import provider.AdjustActivityCallbacks
import provider.AnalyticsTracker
import provider.AppContextWrapper
import provider.DeviceClock
import ads.provider.StringResolver
import provider.UmengActivityCallbacks

import app.dialog.PrivacyDialog

import policy.Constants

import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

import kotlin.concurrent.thread

/**
 * Set to true only in YFDataAgent's onInitSuccess, and never reset; the Adjust attribution
 * listener reads it to choose between reporting at once and caching.
 */
var initialized = false
/**
 * Only the latest attribution received before init is kept, since each one overwrites the last;
 * the private setter limits writes to this file.
 */
var pendingAttribution: AdjustAttribution? = null
    private set

/**
 * Assigned only by the tracker from registerActivityTracker, so reading it before any tracked
 * activity callback, or in single-activity projects, throws UninitializedPropertyAccessException.
 */
lateinit var currentActivity: Activity

/**
 * Evaluated once; either property set to 1, true or on (any case) enables it, and an unreadable
 * property yields "" and counts as off.
 */
val testMode = getSystemProperty("debug.sdkx.test").lowercase() in listOf("1", "true", "on") ||
        getSystemProperty("debug.ixtafen.test").lowercase() in listOf("1", "true", "on")

val logEnabled = getSystemProperty("debug.sdkx.log").lowercase() in listOf("1", "true", "on") ||
        getSystemProperty("debug.ixtafen.log").lowercase() in listOf("1", "true", "on")

/**
 * Starts true, so the executor runs commands immediately until registerNetworkMonitor reads the
 * real state.
 */
var networkAvailable = true
/**
 * Copy-on-write lets the network callback thread iterate while listeners are added from other
 * threads.
 */
val networkListeners = CopyOnWriteArrayList<(Boolean) -> Unit>()
/**
 * Constructing the executor registers its queue-flush listener in networkListeners as a side
 * effect.
 */
val executor: Executor = NetworkGatedExecutor()

/**
 * "dummy" is treated like an empty value, so a placeholder resource disables the feature it
 * configures.
 */
val String.isValid: Boolean
    get() = length > 0 && this != "dummy"

val String.isInvalid: Boolean
    get() = !isValid

/**
 * Calls the hidden SystemProperties.get through reflection; any failure prints the stack trace and
 * yields "", which the flag checks above treat as off.
 */
fun getSystemProperty(key: String): String {
    return try {
        val systemProperties = Class.forName("android.os.SystemProperties")
        val get = systemProperties.getMethod("get", String::class.java)
        get.invoke(null, key).toString()
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

/**
 * isDebug forces output even when logEnabled is false.
 */
fun logInfo(msg: String, isDebug: Boolean = false) {
    if (logEnabled || isDebug) {
        Log.i("SdkX", msg)
    }
}

fun logError(msg: String, isDebug: Boolean = false) {
    if (logEnabled || isDebug) {
        Log.e("SdkX", msg)
    }
}

/**
 * One private preferences file holds the once-per-install flags hasTrackAutoEvents2 and
 * hasSetChannel.
 */
fun getAdsPreferences(context: Context): SharedPreferences {
    return context.getSharedPreferences(".ads", Context.MODE_PRIVATE)
}

/**
 * Plain unsynchronized map, written by loadConfig and setConfig and read through getConfig.
 */
private val configMap = mutableMapOf<String, String>()
/**
 * buildPolicyDialog treats this value like "Google Play" and "huawei" when choosing the default
 * account type.
 */
var channel = "oversea"

// 初始化配置
fun loadConfig(context: Context) {
    // A key missing from this list is never loaded, so getConfig returns "" for it unless
    // setConfig supplies it.
    val names = ("sdkX_videoId,sdkX_interstitialId,sdkX_bannerId,sdkX_splashId,sdkX_nativeId," +
            "sdkX_appId,sdkX_appKey,sdkX_appSecret,sdkX_adLtvKey," +
            "sdkX_mediaId,sdkX_admobId,sdkX_facebookId,sdkX_umengId,sdkX_umengPushSecret,sdkX_adjustId,sdkX_easId," +
            "sdkX_splashDesc,sdkX_splashTitle," +
            "sdkX_videoBizId,sdkX_interstitialBizId,sdkX_bannerBizId,sdkX_splashBizId," +
            "sdkX_amazon_appId,sdkX_amazon_bannerId,sdkX_amazon_bannerId2,sdkX_hotInterstitialId," +
            "sdkX_admob_splashId," +
            "sdkX_mintegral_appId,sdkX_mintegral_appKey," +
            "sdkX_pangle_appId," +
            "sdkX_ixtafen_app_id," +
            "sdkX_account,sdkX_custom_account,sdkX_custom_email," +
            "sdkX_single_activity," +
            "sdkX_policy_checkbox," +
            "sdkX_initAdUnitIds," +
            "sdkX_anti_addiction," +
            "sdkX_max_cmp," +
            "sdkX_policy_url," +
            "sdkX_terms_url," +
            "sdkX_ads_revenue_not_track," +
            "sdkX_adjustTracker").split(",")
    // sdkX_single_activity must stay in the list: the !! below throws NullPointerException if it
    // was never stored.
    val stringResolver = StringResolver(context)
    for (name in names) {
        configMap[name] = stringResolver.getStringByName(name)
    }

    // 未配置时，按是否存在游戏引擎的类来判断是否为单 Activity 工程
    if (configMap["sdkX_single_activity"]!!.isInvalid) {
        var isSingleActivity = false
        // Class.forName throws when an engine is absent, which runSafely catches and logs, leaving
        // the flag false; the first class found ends the search.
        for (className in arrayOf(
            "com.unity3d.player.UnityPlayer",
            "org.cocos2dx.lib.Cocos2dxActivity",
            "org.egret.egretnativeandroid.EgretNativeAndroid"
        )) {
            runSafely { Class.forName(className); isSingleActivity = true }
            if (isSingleActivity) break
        }
        // Stored as "true" or "false" so initAnalyticsSdks can read it back with toBoolean.
        configMap["sdkX_single_activity"] = isSingleActivity.toString()
    }

    // Each call adds another process-lifecycle observer, so calling loadConfig twice registers
    // two.
    registerLifecycleObserver(context)
}

/**
 * Each provider's activity callbacks are added only when its id is valid; repeated initAdjust
 * calls register them again.
 */
private fun registerLibraryCallbacks(application: Application) {
    if (getConfig("sdkX_adjustId").isValid) {
        application.registerActivityLifecycleCallbacks(AdjustActivityCallbacks())
    }

    if (getConfig("sdkX_umengId").isValid) {
        application.registerActivityLifecycleCallbacks(UmengActivityCallbacks())
    }
}

/**
 * The prefix filter keeps ad, analytics and platform screens out of currentActivity:
 * com.applovin.SomeActivity is ignored, while com.example.game.MainActivity is stored. Only
 * create, start and resume update it, so after the host activity is destroyed the field still
 * points to it.
 */
private fun registerActivityTracker(application: Application) {
    application.registerActivityLifecycleCallbacks(object : DeviceClock {
        private val prefixes = listOf(
            "com.bytedance",
            "com.mbridge",
            "com.anythink",
            "cn.com.chinatelecom",
            "cn.m4399",
            "com.kwad",
            "com.qq",
            "com.ss.android",
            "com.tencent",
            "com.huawei",
            "com.baidu",
            "com.google",
            "com.android",
            "com.applovin",
            "com.chartboost",
            "com.inmobi",
            "com.facebook",
            "com.vungle",
            "com.smaato",
            "com.adcolony",
            "com.ironsource",
            "com.fyber",
            "com.unity3d",
            "com.alxad",
            "com.amazon",
            "net.pubnative.lite"
        )

        fun updateCurrentActivity(activity: Activity) {
            val name = activity::class.java.name
            if (prefixes.none { name.startsWith(it) }) {
                currentActivity = activity
            }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            updateCurrentActivity(activity)
        }

        override fun onActivityStarted(activity: Activity) {
            updateCurrentActivity(activity)
        }

        override fun onActivityResumed(activity: Activity) {
            updateCurrentActivity(activity)
        }
    })
}

/**
 * The initial state comes from activeNetworkInfo; afterwards every onAvailable or onLost flips the
 * single flag, so losing one network sets it false even while another stays connected.
 */
fun registerNetworkMonitor(context: Context) {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE)
            as ConnectivityManager

    networkAvailable = cm.activeNetworkInfo?.isConnected == true

    cm.registerNetworkCallback(NetworkRequest.Builder().build(),
        object : ConnectivityManager.NetworkCallback() {

            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                networkAvailable = true
                // Listeners run on the ConnectivityManager callback thread, which is where
                // NetworkGatedExecutor replays its queued commands.
                networkListeners.forEach { it(true) }
            }

            override fun onLost(network: Network) {
                super.onLost(network)
                networkAvailable = false
                networkListeners.forEach { it(false) }
            }
        })
}

/**
 * Catches Throwable, Errors included; fallback runs only after a failure, and an exception thrown
 * by fallback itself propagates.
 */
fun runSafely(fallback: () -> Unit = {}, action: () -> Unit) {
    try {
        action()
    } catch (e: Throwable) {
        e.printStackTrace()
        logInfo(e.message.toString())
        fallback()
    }
}

/**
 * The link mapper is installed under the same account conditions buildPolicyDialog checks, so
 * links open the in-app dialog only when an account is set; otherwise the builder's own link
 * handling stays.
 */
fun PrivacyDialog.Builder.showWithAccountLinks() {
    if (getConfig("sdkX_account").isValid ||
        (getConfig("sdkX_custom_account").isValid &&
                getConfig("sdkX_custom_email").isValid)
    ) {
        setUrlSpanMapper(LinkWrapper)
    }
    show()
}

/**
 * Goes through the main executor so callers on any thread can use it; the dialog and WebView are
 * created on the main thread.
 */
fun showPolicyDialog(context: Context, privacy: Boolean) {
    ContextCompat.getMainExecutor(context).execute {
        buildPolicyDialog(context, privacy)
    }
}

/**
 * 全屏政策弹窗：用 WebView 展示 policyStore 生成的 HTML（隐私政策或用户协议），右上角为关闭按钮。
 */
private fun buildPolicyDialog(context: Context, privacy: Boolean) {
    val frameLayout = FrameLayout(context)
    val isZhibo = AnalyticsTracker.channel == "zhibo"
    val fallbackTheme = R.style.PolicyDialogTheme
    // getIdentifier returns 0 when the style is missing, and the next line then falls back to
    // PolicyDialogTheme.
    val zhiboTheme = if (isZhibo) {
        context.resources.getIdentifier(
            "ZhiboFullScreenDialog", "style", context.packageName
        )
    } else 0
    val resolvedTheme = if (isZhibo && zhiboTheme != 0) zhiboTheme else fallbackTheme
    val dialog = if (isZhibo) {
        AppCompatDialog(context, resolvedTheme).apply { setContentView(frameLayout) }
    } else {
        AlertDialog.Builder(context, fallbackTheme).setView(frameLayout).create()
    }

    val webView = WebView(context)
    // Variant 1 when privacy is true, 2 otherwise.
    val policyStore = Constants.policyStore(context)
        .setVariant(if (privacy) 1 else 2)

    // 账号信息（通过库内部常量配置 policyStore 的账号类型）
    val isGpOrHuawei = listOf("Google Play", "huawei", channel).contains(AnalyticsTracker.channel)
    // Channels "Google Play", "huawei" or the value of channel (default "oversea") select
    // GP_IXTAFEN; any other channel selects MAINLAND_CHINA.
    var accountConfigured = true
    if (getConfig("sdkX_account").isValid) {
        // valueOf needs the exact enum name and throws IllegalArgumentException otherwise; nothing
        // here catches it, so the dialog is not shown.
        policyStore.setAccount(Constants.AccountType.valueOf(getConfig("sdkX_account")))
    } else if (getConfig("sdkX_custom_account").isValid && getConfig("sdkX_custom_email").isValid) {
        policyStore.setAccount(if (isGpOrHuawei) Constants.AccountType.GP_IXTAFEN else Constants.AccountType.MAINLAND_CHINA)
        policyStore.setCustomAccount(
            getConfig("sdkX_custom_account"),
            getConfig("sdkX_custom_email"),
            !isGpOrHuawei
        )
    } else {
        accountConfigured = false
    }
    // Reached only when neither sdkX_account nor both custom fields are valid.
    if (!accountConfigured) {
        // 回退到渠道默认账号
        policyStore.setAccount(Constants.AccountType.valueOf(if (isGpOrHuawei) "GP_IXTAFEN" else "MAINLAND_CHINA"))
        logInfo("policy account not set, default value used")
    }

    webView.loadDataWithBaseURL(
        null,
        policyStore.buildHtml(),
        "text/html; charset=utf-8",
        "utf-8",
        null
    )

    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the close button is added after the WebView so
    // it is drawn above it.
    frameLayout.addView(webView, FrameLayout.LayoutParams(-1, -1))
    frameLayout.addView(
        ImageButton(context).apply {
            setBackgroundResource(R.drawable.ic_policy_close)
            setOnClickListener { dialog.dismiss() }
        },
        FrameLayout.LayoutParams(-2, -2).apply {
            gravity = Gravity.TOP or Gravity.RIGHT
            // 16 dp converted to pixels, e.g. 48 px at density 3.0.
            val margin = (16 * context.resources.displayMetrics.density).toInt()
            rightMargin = margin
            topMargin = margin
        }
    )
    dialog.show()
}

/**
 * Reads legacy signatures first, and on Android P+ falls back to the signing-certificate signers
 * when that array is empty. Each certificate becomes a SHA digest encoded with flag 0
 * (Base64.DEFAULT, which ends each entry with a newline). Sorting makes the result independent of
 * signer order; an exception midway returns the entries gathered so far, unsorted, and with no
 * signatures the result is "".
 */
private fun calculateSignatureHash(context: Context): String {
    val signatureList = mutableListOf<String>()
    try {
        var signatures: Array<Signature>? =
            context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures

        if (signatures.isNullOrEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            signatures = context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_SIGNING_CERTIFICATES
            ).signingInfo
                ?.apkContentsSigners
        }

        if (signatures != null) {
            for (signature in signatures) {
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                signatureList.add(Base64.encodeToString(md.digest(), 0))
            }
        }

        signatureList.sort()
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return signatureList.joinToString(" ")
}

/**
 * 延迟 500ms 上报设备内存事件，每次安装只上报一次。
 */
fun scheduleAutoEventTracking(context: Context) {
    val prefs = getAdsPreferences(context)
    // The flag is set only after the delayed task runs, so two calls within 500 ms both post and
    // both report, and if trackDeviceRam throws the event is tried again on a later call.
    if (!prefs.getBoolean("hasTrackAutoEvents2", false)) {
        Handler(Looper.getMainLooper()).postDelayed({ trackAutoEventsOnce(context) }, 500)
    }
}

private fun trackAutoEventsOnce(context: Context) {
    trackDeviceRam(context)

    getAdsPreferences(context).edit {
        putBoolean("hasTrackAutoEvents2", true)
    }
}

private fun trackDeviceRam(context: Context) {
    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val memoryInfo = ActivityManager.MemoryInfo()
    activityManager.getMemoryInfo(memoryInfo)

    // totalMem is converted to MiB and cut to whole half-GiB steps: 3891 MiB / 512 = 7.6 becomes
    // 7, then 3.5, sent as "3.5GB"; exactly 6 GiB gives "6.0GB".
    val ramGb = ((memoryInfo.totalMem / 1024.0 / 1024.0 / 512).toInt()) * 0.5

    AnalyticsTracker.trackEvent(EventEndPoint.YF, "counting", mapOf("ram" to "${ramGb}GB"))
}

fun trackUserProperty(key: String, value: Any) {
    // first_channel uses set-once so later values never replace it; every other key overwrites.
    if (key == "first_channel") {
        YFDataAgent.trackUserSetOnce(mapOf(key to value))
    } else {
        YFDataAgent.trackUserSet(mapOf(key to value))
    }
}

fun getSignatureHash(context: Context): String {
    // Recomputed on each call; no cached value.
    return calculateSignatureHash(context)
}

fun addNetworkListener(onChanged: (Boolean) -> Unit) {
    // Duplicates are allowed and there is no way to remove a listener.
    networkListeners.add(onChanged)
}

/**
 * 检测网络是否可用；若不可用，在主线程弹出对话框。返回检测结果。
 */
fun checkNetworkAvailable(activity: Activity): Boolean {
    // Returns the cached flag without probing the network; when it is false the privacyBuilder
    // dialog is shown on the UI thread.
    return networkAvailable.also {
        if (!it) activity.runOnUiThread { onNetworkRecovered(activity) }
    }
}

private fun onNetworkRecovered(activity: Activity) {
    Constants.privacyBuilder(activity).show()
}

private fun registerLifecycleObserver(context: Context) {
    // The context argument is not used.
    ProcessLifecycleOwner.get().lifecycle.addObserver(LifecycleObserver())
}

/** 在 Activity resume 时同步恢复 Adjust / Umeng 计时。 */
fun resumeTracking(context: Context) {
    // Each provider is resumed only when its id is configured.
    if (getConfig("sdkX_adjustId").isValid) {
        Adjust.onResume()
    }
    if (getConfig("sdkX_umengId").isValid) {
        MobclickAgent.onResume(context)
    }
}

fun getConfig(name: String): String {
    // Unknown keys return "", which isInvalid treats as unset.
    return configMap[name] ?: ""
}

fun setConfig(key: String, value: String) {
    // Calling this before loadConfig is undone for any listed key, because loadConfig overwrites
    // those entries.
    configMap[key] = value
}

/**
 * Initializes Adjust when an app token is configured, then registers the Adjust / Umeng
 * activity lifecycle callbacks.
 *
 * @param context An application or activity context.
 */
fun initAdjust(context: Context, onAttributionChanged: ((AdjustAttribution) -> Unit)? = null) {
    if (getConfig("sdkX_adjustId").isValid) {
        // Test mode sends events to Adjust's sandbox environment instead of production.
        val adjustConfig = AdjustConfig(context,
            getConfig("sdkX_adjustId"),
            if (testMode) AdjustConfig.ENVIRONMENT_SANDBOX else AdjustConfig.ENVIRONMENT_PRODUCTION
        )
        if (testMode || logEnabled) adjustConfig.setLogLevel(LogLevel.VERBOSE)
        val defaultTracker = getConfig("sdkX_adjustTracker")
        if (defaultTracker.isValid) adjustConfig.setDefaultTracker(defaultTracker)
        // The caller's callback runs for every attribution, before the YFDataAgent reporting
        // below.
        adjustConfig.setOnAttributionChangedListener { attribution ->
            onAttributionChanged?.invoke(attribution)
            // YFDataAgent 初始化成功前先缓存归因，待 onInitSuccess 时再上报。
            if (initialized) {
                if (!TextUtils.isEmpty(attribution.trackerName)) {
                    AnalyticsTracker.setUserProperty(
                        EventEndPoint.YF, "adjust_tracker_name", attribution.trackerName
                    )
                }
                if (!TextUtils.isEmpty(attribution.adid)) {
                    AnalyticsTracker.setUserProperty(EventEndPoint.YF, "adjust_id", attribution.adid)
                }
            } else {
                pendingAttribution = attribution
            }
        }
        Adjust.onCreate(adjustConfig)
    }
    // Runs even without an Adjust id, so Umeng callbacks are still registered when only Umeng is
    // configured.
    registerLibraryCallbacks(context.applicationContext as Application)
    // An activity that is already resumed has missed its resume callback, so tracking is resumed
    // here by hand.
    if (context is AppCompatActivity && context.lifecycle.currentState == Lifecycle.State.RESUMED) {
        resumeTracking(context)
    }
}

/**
 * Pre-initializes the analytics SDKs.
 * @param readIccid Read IMEI / OAID for Adjust and enable Umeng remote config auto update.
 * @param activityTracking Register the ixtafen tracking callbacks that track "currentActivity".
 * @param dataAgentInit Initialize the YFDataAgent analytics SDK.
 */
fun initAnalyticsSdks(
    application: Application,
    readIccid: Boolean,
    activityTracking: Boolean,
    dataAgentInit: Boolean
) {
    if (readIccid) {
        AdjustImei.readImei()
        AdjustOaid.readOaid()
        UMRemoteConfig.getInstance().setConfigSettings(RemoteConfigSettings.Builder().setAutoUpdateModeEnabled(true).build())
    }

    if (getConfig("sdkX_umengId").isValid) {
        UMConfigure.preInit(
            application,
            getConfig("sdkX_umengId"),
            AnalyticsTracker.channel
        )
    }

    // toBoolean accepts only "true" in any case; any other configured value counts as a
    // multi-activity project.
    val singleActivity = getConfig("sdkX_single_activity").toBoolean()
    if (activityTracking && !singleActivity) {
        registerActivityTracker(application)
    }

    if (dataAgentInit) {
        // The wrapper is used when the manifest has no APP_STORE meta-data string.
        val context = if (hasNoAppStoreMeta(application)) {
            AppContextWrapper(application)
        } else {
            application
        }
        initDataAgent(context)
    }
}

fun initUmengSdk(context: Context) {
    if (getConfig("sdkX_umengId").isValid) {
        // A new thread starts on each call; an invalid push secret is passed as null.
        thread {
            UMConfigure.submitPolicyGrantResult(context, true)
            UMConfigure.init(
                context,
                getConfig("sdkX_umengId"),
                AnalyticsTracker.channel,
                UMConfigure.DEVICE_TYPE_PHONE,
                getConfig("sdkX_umengPushSecret").let { if (it.isValid) it else null })
        }
    }
}

fun initDataAgent(context: Context) {
    if (logEnabled || testMode) YFDataAgent.setLogSwitch(true)
    YFDataAgent.init(context, object : AcquInitCallBack {
        override fun onInitSuccess() {
            logInfo("YFDataAgent onInitSuccess")
            initialized = true
            // The cached attribution is not cleared after sending.
            pendingAttribution?.let { attribution ->
                if (!TextUtils.isEmpty(attribution.adid)) {
                    AnalyticsTracker.setUserProperty(EventEndPoint.YF, "adjust_id", attribution.adid)
                }
                if (!TextUtils.isEmpty(attribution.trackerName)) {
                    AnalyticsTracker.setUserProperty(
                        EventEndPoint.YF, "adjust_tracker_name", attribution.trackerName
                    )
                }
            }
            // The flag is written before the properties are sent, so first_channel and
            // latest_channel are set only on the first successful init per install.
            if (!getAdsPreferences(context).getBoolean("hasSetChannel", false)) {
                getAdsPreferences(context).edit {
                    putBoolean("hasSetChannel", true)
                }

                val channel = AnalyticsTracker.channel
                AnalyticsTracker.setUserProperty(EventEndPoint.YF, "first_channel", channel)
                AnalyticsTracker.setUserProperty(EventEndPoint.YF, "latest_channel", channel)
            }
            // Sent on every successful init.
            AnalyticsTracker.setUserProperty(
                EventEndPoint.YF,
                "sign_hash",
                getSignatureHash(context)
            )
        }

        override fun onInitFailed(errorMsg: String) {
            logError("YFDataAgent onInitFailed $errorMsg")
        }
    })
}

@Suppress("DEPRECATION")
private fun hasNoAppStoreMeta(context: Context): Boolean {
    val appInfo = context.packageManager.getApplicationInfo(
        context.packageName,
        PackageManager.GET_META_DATA
    )
    val bundle = appInfo.metaData
    // Bundle.getString returns null for a non-string value, so numeric APP_STORE meta-data counts
    // as missing.
    return bundle == null || bundle.getString("APP_STORE") == null
}
