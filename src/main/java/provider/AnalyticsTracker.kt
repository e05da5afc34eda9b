/*
 * init stores the application and loads the configuration, and it must run before the other calls,
 * since they read that stored application. launchFlow checks the saved consent flag and starts the
 * SDKs and calls back only once consent exists. Events and user properties go to Analytics, and
 * the show* calls open dialogs on the current activity.
 */
package provider

import android.app.Activity
import android.app.Application
import android.content.Intent
import ad.feed.AdCardDialog
import ads.provider.AdsManager
import com.ixtafen.ads.currentActivity
import androidx.fragment.app.FragmentActivity
import app.dialog.PrivacyDialog
import app.feedback.FeedbackLauncher
import com.cyroren.nodraw3d.App
import com.cyroren.nodraw3d.BuildConfig
import com.cyroren.nodraw3d.ui.action.UserLicenseDialog
import com.ixtafen.ads.getAdsPreferences
import com.ixtafen.ads.getConfig
import com.ixtafen.ads.initAdjust
import com.ixtafen.ads.initAnalyticsSdks
import com.ixtafen.ads.initDataAgent
import com.ixtafen.ads.initUmengSdk
import com.ixtafen.ads.loadConfig
import com.ixtafen.ads.registerNetworkMonitor
import com.ixtafen.ads.scheduleAutoEventTracking
import com.ixtafen.ads.showWithAccountLinks
import com.ixtafen.ads.trackUserProperty
import com.ixtafen.sdkx.EventEndPoint
import com.ixtafen.sdkx.SdkXComponent
import analytics.Analytics

/**
 * The SDK's app-facing side: reads the sdkX_* configuration at start, asks for privacy consent on
 * the first launch, then starts the analytics and ad SDKs and tells the app (APPLOVIN_INITIALIZED).
 */
object AnalyticsTracker : SdkXComponent {
    private lateinit var app: Application

    val channel: String get() = com.ixtafen.ads.channel

    fun init(application: Application) {
        app = application
        loadConfig(application)
        registerNetworkMonitor(application)
        initAnalyticsSdks(application, false, true, false)
    }

    private fun hasConsent() = getAdsPreferences(app).getBoolean("privacy_accepted", false)

    override fun launchFlow(activity: Activity, callback: (next: Boolean, ok: Boolean) -> Unit) {
        // Set first, so the show* calls that come later use this activity.
        currentActivity = activity
        if (hasConsent()) {
            startSdks(activity)
            callback(true, true)
            return
        }
        // Without consent the callback runs only from the accept listener, after the flag is
        // saved, so the next launch skips the dialog.
        PrivacyDialog.Builder(activity).setOnAcceptListener {
            getAdsPreferences(app).edit().putBoolean("privacy_accepted", true).apply()
            startSdks(activity)
            callback(true, true)
        }.showWithAccountLinks()
    }

    private fun startSdks(activity: Activity) {
        initDataAgent(app)
        initUmengSdk(app)
        // Adjust is given the activity; the agents before it are given the application.
        initAdjust(activity)
        scheduleAutoEventTracking(app)
        // Ads are initialized before the splash is requested on the next line.
        AdsManager.initialize(activity)
        // The launch splash, for an unpaid user: shown when ready, else once more after 3 s.
        if (!App.inst.isLxEnabled) AdsManager.tryShowSplash(true)
        // setPackage keeps the broadcast inside this app.
        activity.sendBroadcast(Intent("APPLOVIN_INITIALIZED").setPackage(activity.packageName))
    }

    override fun trackEvent(endPoint: EventEndPoint, name: String, params: Map<String, Any>) {
        // Every endpoint, YF included, is logged through Analytics with the stored application.
        Analytics.logEvent(app, endPoint, name, params)
    }

    fun setUserProperty(endPoint: EventEndPoint, key: String, value: String) {
        // YF properties go through trackUserProperty, and every other endpoint goes to Analytics.
        if (endPoint == EventEndPoint.YF) trackUserProperty(key, value)
        else Analytics.setUserProperty(app, endPoint, key, value)
    }

    /** The feedback dialog, for this version of the app and its id on the feedback server. */
    override fun showFeedback() {
        // currentActivity must be a FragmentActivity, or the cast throws.
        FeedbackLauncher.show(currentActivity as FragmentActivity, BuildConfig.VERSION_NAME, getConfig("sdkX_ixtafen_app_id"))
    }

    override fun showAdCard(params: HashMap<String, Any>) {
        AdCardDialog.show(currentActivity, params)
    }

    override fun showPrivatePolicy(activity: Activity) {
        // The activity must be a FragmentActivity for both policy dialogs.
        UserLicenseDialog.showPrivacyPolicy(activity as FragmentActivity)
    }

    override fun showTerms(activity: Activity) {
        UserLicenseDialog.showTermsOfService(activity as FragmentActivity)
    }
}
