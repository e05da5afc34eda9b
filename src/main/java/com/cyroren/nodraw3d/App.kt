/*
 * Holds process-wide state for the app and sets it up in onCreate. It writes the Unity path files,
 * restores persisted flags from one preferences file, records or reloads first-launch data, and
 * starts a background low-memory check. It then starts the libraries and installs ErrorHandler as
 * the RxJava error handler. Screens reach the single instance through App.inst. They use it to
 * gate ads by a 30-second interval kept in AppState.lastAdTime, and to leave one reward action
 * that runs when a rewarded ad pays out.
 */
package com.cyroren.nodraw3d

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.multidex.MultiDex
import c0.AppConfigurator
import c0.MaterialTracker
import c0.MemoryMonitor
import com.raizlabs.android.dbflow.config.FlowManager
import com.safedk.android.internal.DexBridge
import com.safedk.android.utils.Logger
import com.umeng.commonsdk.UMConfigure
import app.adconfig.NativeAdItem
import state.AppState
import com.ixtafen.sdkx.AdResult
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File

class App : Application() {

    /**
     * Kept in memory and mirrored to the "GDPRv1" preference by setGdprConsent; onCreate restores
     * it from there.
     */
    private var gdprConsent: Boolean = false
    var isLxEnabled: Boolean = false
        private set
    var isLowMemory: Boolean = false
        private set
    var isPrivacyFlag: Boolean = false
        private set
    private var newUser: Boolean = false
    var firstLaunchTime: Long = 0
        private set
    val isNewUser: Boolean
        get() = newUser && firstLaunchTime > 0
    private var userAge: Int = 0
    val loader = MaterialTracker()

    /**
     * Every persisted value in this class lives in this one private file, fetched again on each
     * call.
     */
    fun getPrefs(): SharedPreferences = getSharedPreferences("n3d_app", Context.MODE_PRIVATE)

    /**
     * A missing "GVer" key, read as -1, marks a first launch. The version, the new-user flag and
     * the timestamp are then written together, and lastAdTime is set to -1 so that the first
     * shouldShowAd call only starts the ad interval. Later launches just read the stored values
     * back.
     */
    private fun loadLaunchState() {
        val prefs = getPrefs()
        val appVersion = prefs.getInt("GVer", -1)
        if (appVersion == -1) {
            val now = System.currentTimeMillis()
            prefs.edit().putInt("GVer", 1)
                    .putBoolean("_al_nu", true)
                    .putLong("_al_t", now).apply()
            newUser = true
            firstLaunchTime = now
            AppState.lastAdTime = -1
        } else {
            newUser = prefs.getBoolean("_al_nu", false)
            firstLaunchTime = prefs.getLong("_al_t", 0)
        }
        // Flag low-memory devices in the background
        Observable.fromCallable {
            try {
                val avail = MemoryMonitor.availableMemory()
                // -1 is excluded, so that reading never marks the device as low on memory; only
                // values from 0 to 614400 set the flag.
                if (avail <= 614_400 && avail != -1) {
                    AppState.lastAdTime = -1
                    isLowMemory = true
                }
            } catch (es: Exception) {
                es.printStackTrace()
            }
            // fromCallable may not emit null, so a dummy value is returned; nothing reads it.
            true
        }.subscribeOn(Schedulers.io()).subscribe()
    }

    fun setUserAge(age: Int) {
        // An unchanged age skips the preferences write.
        if (age == userAge) return
        userAge = age
        getPrefs().edit().putInt("USER_AGE", age).apply()
    }

    fun setGdprConsent(consent: Boolean) {
        gdprConsent = consent
        getPrefs().edit().putBoolean("GDPRv1", consent).apply()
    }

    /**
     * Not persisted, so it is false again in every new process until set.
     */
    fun setPrivacyFlag(flag: Boolean) {
        isPrivacyFlag = flag
    }

    fun setLxEnabled(lxEnabled: Boolean) {
        getPrefs().edit().putBoolean("LXr8", lxEnabled).apply()
        isLxEnabled = lxEnabled
    }


    /**
     * MultiDex must be installed here, before onCreate, so that classes in secondary dex files can
     * load.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
        android.support.multidex.MultiDex.install(this)
    }

    private fun initUmeng() {
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null)
    }

    /**
     * inst is assigned right after super.onCreate so that code started by the later steps can use
     * App.inst. Preferences are restored before loadLaunchState.
     */
    override fun onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/cyroren/nodraw3d/App;->onCreate()V")
        DexBridge.appClassOnCreateBefore(this)
        super.onCreate()
        inst = this

        writeUnityPaths()

        val sp = getPrefs()

        // Both setters write the value they just read back to preferences. userAge is assigned
        // directly, so it causes no write.
        setLxEnabled(sp.getBoolean("LXr8", false))
        setGdprConsent(sp.getBoolean("GDPRv1", false))
        userAge = sp.getInt("USER_AGE", 0)
        loadLaunchState()

        FlowManager.init(this)
        initUmeng()
        // Handler for errors routed through RxJavaPlugins; any error it does not absorb is rethrown.
        val errorHandler: (Throwable) -> Unit = ErrorHandler(this)
        // Rx errors raised before this line go to RxJava's default handling, not to ErrorHandler.
        RxJavaPlugins.setErrorHandler(errorHandler)
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null)

        AppConfigurator.instance.init(this)

        NativeAdItem.putGlobalParam("ixtafenAppId", "YOUR_APP_ID")
    }

    /**
     * Holds at most one pending action; noOpAction means nothing is pending.
     */
    private var rewardCallback: () -> Unit = noOpAction

    /** What a rewarded ad shown now unlocks once it pays out. */
    fun setRewardCallback(callback: () -> Unit) {
        rewardCallback = callback
    }

    /** Runs the pending reward once, when the rewarded ad reports REWARD. */
    fun onAdResult(result: AdResult) {
        if (result != AdResult.REWARD) return
        // The action is cleared before it runs, so a second REWARD cannot run it twice, and an
        // action that sets a new callback keeps that new one.
        val callback = rewardCallback
        rewardCallback = noOpAction
        callback()
    }

    /** Drops what a closed screen left pending. */
    fun release() {
        rewardCallback = noOpAction
    }

    /**
     * Returns true only when more than 30000 ms have passed since lastAdTime, and it never moves
     * lastAdTime forward on true. After a reset at t=100000, lastAdTime becomes 73000: at t=103000
     * the check 103000 < 103000 fails, and at t=103001 it passes.
     */
    fun shouldShowAd(): Boolean {
        if (AppState.lastAdTime == -1L) {
            // After a reset, start an interval that ends 3 seconds from now
            AppState.lastAdTime = System.currentTimeMillis() - 30000 + 3000
            return false
        } else {
            return AppState.lastAdTime + 30000 < System.currentTimeMillis()
        }
    }

    /**
     * Each file gets the absolute filesDir path, but only if it is missing or shorter than 8
     * bytes, so a longer existing value is kept. Any exception is logged and swallowed, and
     * startup goes on.
     */
    private fun writeUnityPaths() {
        try {

            val internalFile = File(filesDir, "_EW_UNITY_URI_")

            if (!internalFile.exists() || internalFile.length() < 8L) {
                internalFile.writeText(filesDir.absolutePath)
            }
            val externalFile = File(getExternalFilesDir(null), "_EW_UNITY_URI_")

            if (!externalFile.exists() || externalFile.length() < 8L) {
                externalFile.writeText(filesDir.absolutePath)
            }

        } catch (e: Exception) {
            Log.e("WritePath", "Write Unity Path error")
        }
    }


    companion object {

        /**
         * Reading this before onCreate has assigned it throws
         * UninitializedPropertyAccessException.
         */
        @JvmStatic
        lateinit var inst: App
            private set

        /**
         * Shared empty action used as the "nothing pending" marker for rewardCallback.
         */
        val noOpAction: () -> Unit = {}
    }
}
