/*
 * Hosts the app's main screen: it embeds a Unity player view, swaps the home, topic, help, about
 * and game fragments in one content container, and drives a navigation drawer. createAfter sets
 * everything up in a fixed order: it restores counters from LocalStore, waits for a consent
 * broadcast if needed, builds the layout, and starts the SDK helper and the presenter. Entering a
 * game depends on unityReady, which an 18-second timer sets. Purchases from the lazily built
 * billing client, and share-unlock results coming back through onActivityResult, call the
 * callbacks that collaborators assign to this activity's function properties.
 */
package com.cyroren.nodraw3d.ui.activity

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.annotation.Keep
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentTransaction

import ads.AdManager

import com.cyroren.nodraw3d.event.back.BackPressHandler

import billing.BillingClient
import billing.BillingClientFactory
import billing.BillingResult
import billing.Purchase

import common.EventHub
import app.utils.LocalStore

import com.cyroren.nodraw3d.contract.MainContractView

import me.solvino.common.util.DensityUtils

import com.cyroren.nodraw3d.ui.fragment.AboutFragment
import com.cyroren.nodraw3d.ui.fragment.GameFragment
import com.cyroren.nodraw3d.ui.fragment.HelpFragment
import com.cyroren.nodraw3d.ui.fragment.HomeFragment
import com.cyroren.nodraw3d.ui.fragment.TopicFragment

import app.view.UnityHost

import com.cyroren.nodraw3d.App
import com.cyroren.nodraw3d.bean.TopicEntity
import com.cyroren.nodraw3d.presenter.MainPresenterImpl
import com.cyroren.nodraw3d.unity.UnityCallback
import com.cyroren.nodraw3d.unity.UnityMessenger
import com.ixtafen.sdkx.EventEndPoint
import com.ixtafen.sdkx.getAds
import com.ixtafen.sdkx.getSdkX
import com.google.android.material.navigation.NavigationView
import com.no.draw.color.by.number.R

import rating.RateDialog

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer

import io.reactivex.rxjava3.disposables.Disposable

import io.reactivex.rxjava3.schedulers.Schedulers

import state.AppState

import app.core.ContextWrapperUtils

import java.util.HashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.system.exitProcess

class MainActivity : BasePlayerActivity(), NavigationView.OnNavigationItemSelectedListener, MainContractView,
    BackPressHandler.BackPressCallback {
    companion object {
        /**
         * Request code that onActivityResult matches before it runs the pending share-unlock
         * callback.
         */
        private const val REQUEST_CODE_UNLOCK_BY_SHARE = 10080
    }
    /**
     * Reveals the content once the registered broadcast arrives. Any broadcast it receives sets
     * cmpAccepted to true and saves it under "cmp"; addView runs only if createAfter has already
     * set readyToShow.
     */
    private inner class SaveBroadcastReceiver : BroadcastReceiver() {
        /**
         * Assigned through setActivity right after registration; while it is still null, onReceive
         * changes only AppState.
         */
        var mActivity: MainActivity? = null

        override fun onReceive(context: Context, intent: Intent) {
            AppState.cmpAccepted = true
            mActivity?.run {
                LocalStore.putBoolean(this, "cmp", AppState.cmpAccepted)
                if (AppState.cmpAccepted && AppState.readyToShow) {
                    addView()
                }
            }
        }

        fun setActivity(activity: MainActivity) {
            mActivity = activity
        }
    }
    private var saveBroadcastReceiver: SaveBroadcastReceiver? = null
    override val event = EventHub.EventHubBuilder()
    private val fragmentManagerLazy by lazy { supportFragmentManager }
    var ixtafenRateDialog: RateDialog? = null
    private val sdkHelper = UnityHost()
    private val presenter = MainPresenterImpl()
    /**
     * True while a real (non-no-op) share-unlock callback is assigned.
     */
    private var pendingShareUnlock = false
    /**
     * Set by stop() while pendingShareUnlock holds, which shows the activity was left, for example
     * for a share screen. Both flags must be true for onActivityResult to run the callback.
     */
    private var shareUnlockPending = false
    var shareUnlockCallback: () -> Unit = App.noOpAction
        set(value) {
            field = value
            // Compares by identity, so only the shared App.noOpAction instance counts as "no
            // callback". Any new assignment clears shareUnlockPending, so a stop() that happened
            // earlier cannot trigger it.
            pendingShareUnlock = value !== App.noOpAction
            shareUnlockPending = false
        }

    override var proxyOnSubscribe: () -> Unit = {}

    override var rateClickListener: () -> Unit = {}

    override var feedbackClickListener: () -> Unit = {}

    override var proxyRefresh: () -> Unit = {}

    /**
     * Built on first access to checkout, with a purchase listener attached before the instance is
     * returned.
     */
    private val checkoutLazy by lazy {
        val instance = BillingClientFactory.getInstanceForGoogle(this).apply {
            setPurchasesUpdatedListener { result: BillingResult, purchases: List<Purchase>? ->
                Log.i("Call", "PurchasesUpdatedListener")
                // Ignores the update when responseCode is anything but 0 or no purchases arrived.
                // Otherwise it enables Lx, informs Unity and the current subscriber, acknowledges
                // the first purchase, adjusts the current fragment's layout and hides the banner.
                if (result.responseCode != 0
                    || purchases.isNullOrEmpty()
                ) {
                    return@setPurchasesUpdatedListener
                } else {
                    App.inst.setLxEnabled(true)
                    Toast.makeText(this@MainActivity, R.string.purchase_successful, Toast.LENGTH_SHORT).show()
                    UnityMessenger.sendSubVip()
                    proxyOnSubscribe()
                }
                // Only the first purchase of the list is acknowledged; the non-empty check above
                // makes index 0 safe.
                val purchase = purchases[0]
                if (!purchase.isAcknowledged) {
                    acknowledge(purchase.purchaseToken, null)
                }
                // The removed banner changes the space available, so the visible fragment
                // recomputes its padding or banner height.
                when (val fragment = ContextWrapperUtils.from(this@MainActivity)?.peek()) {
                    is GameFragment -> fragment.applyPadding(fragment.unityPlayer!!)
                    is HomeFragment -> fragment.updateBannerHeight()
                }
                getAds().hideBanner()
            }
        }
        instance
    }

    override val checkout: BillingClient
        get() = checkoutLazy

    @Keep
    val callBack = UnityCallback(
        this,
        sdkHelper.disposables(),
        this
    )

    override var gotoVipDialog: () -> Unit = {}

    /**
     * Stays false until waitUnityInit's timer fires. gotoGameView and the wait dialog poll it.
     */
    val unityReady = AtomicBoolean(false)

    override fun createPrep() {
    }

    /**
     * The order matters: consent and counters are restored first, the layout must exist before
     * initUnityView, setupDrawer and addView look up views, and readyToShow is set last so the
     * consent check at the end can reveal the content.
     */
    override fun createAfter() {
        LocalStore.run {
            AppState.cmpAccepted = getBoolean(this@MainActivity, "cmp", false)
            // Without a stored consent the receiver is registered, so the content appears only
            // after the broadcast arrives.
            if (!AppState.cmpAccepted) {
                // Wait for the consent broadcast before revealing the content
                saveBroadcastReceiver = SaveBroadcastReceiver()
                val filter = IntentFilter()
                filter.addAction("APPLOVIN_INITIALIZED")
                registerReceiver(saveBroadcastReceiver, filter)
                saveBroadcastReceiver!!.setActivity(this@MainActivity)
            }
            // The flow closes the activity when its second callback argument is false.
            getSdkX().launchFlow(this@MainActivity) { next, b ->
                if (!b) {
                    finish()
                }
            }

            ixtafenRateDialog = RateDialog.Builder()
                .setMinStar(3)
                .setCancelable(true)
                .build(this@MainActivity, "YOUR_APP_KEY", true)
                .setOnRateListener(object : RateDialog.OnRateListener {
                    // Logs the star count and keeps it both in AppState and in LocalStore under
                    // "rateStarCount".
                    override fun onRate(star: Int) {
                        getSdkX().trackEvent(
                            EventEndPoint.YF, "button_click", mapOf(
                                "button_id" to "rate",
                                "flags" to star
                            )
                        )
                        AppState.rateStarCount = star
                        putInt(this@MainActivity, "rateStarCount", star)
                    }
                })
            AppState.saveCount = getInt(this@MainActivity, "saveCount", 0)
            AppState.rateStarCount = getInt(this@MainActivity, "rateStarCount", 0)
            AppState.allTime = getInt(this@MainActivity, "allTime", 0)
            AppState.allDay = getInt(this@MainActivity, "allDay", 0)
            AppState.showRateDialogCount = getInt(this@MainActivity, "ShowRateDialogCount", 0)

            AppState.firstLogOnDay = getLong(this@MainActivity, "firstLogOnDay", 0L)
            // Count a new active day once at least 24 hours have passed since the last one
            when {
                AppState.firstLogOnDay == 0L
                        || (System.currentTimeMillis() - AppState.firstLogOnDay) / 1000f / 3600 / 24 >= 1 -> {
                    AppState.allDay += 1
                    AppState.firstLogOnDay = System.currentTimeMillis()
                    putInt(this@MainActivity, "allDay", AppState.allDay)
                    putLong(this@MainActivity, "firstLogOnDay", AppState.firstLogOnDay)
                }
            }
        }
        setContentView(R.layout.activity_main)
        initUnityView()
        initSdk()
        showHome()
        setupDrawer()
        presenter.attachView(this, null)
        presenter.bindContext(this)
        presenter.onViewReady()
        waitUnityInit()
        App.inst.setUserAge(18)
        AppState.readyToShow = true
        if (AppState.cmpAccepted && AppState.readyToShow) {
            addView()
        }
    }

    /**
     * A View that already has a parent cannot be added to another, so the player is detached from
     * any earlier container before it goes into unity_frame.
     */
    override fun initUnityView() {
        super.initUnityView()
        val parent = unityPlayer.parent
        if (parent != null && parent is ViewGroup) {
            parent.removeView(unityPlayer)
        }
        findViewById<FrameLayout>(R.id.unity_frame).addView(unityPlayer)
    }

    /**
     * The first entry goes on the back stack under "Home"; onBackPressed shows the exit dialog
     * instead of popping it.
     */
    private fun showHome() {
        fragmentManagerLazy
            .beginTransaction()
            .replace(R.id.content_main, HomeFragment.create(), "Home")
            .addToBackStack("Home")
            .commit()
    }

    protected fun initSdk() {
        sdkHelper.setup(this, null)
        sdkHelper.attach(this)
        sdkHelper.start()
    }

    fun umLog(uid: String) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs the callback once and then clears both flags. A result with another request code,
        // or one that comes back without an intervening stop(), leaves the callback pending.
        if (REQUEST_CODE_UNLOCK_BY_SHARE == requestCode && pendingShareUnlock && shareUnlockPending) {
            shareUnlockCallback()
            pendingShareUnlock = false
            shareUnlockPending = false
            Log.d("Result:", "$resultCode")
        }
    }

    /**
     * Makes the window translucent with a white background and hides the bg overlay, uncovering
     * the content. It is called from the receiver or from the end of createAfter.
     */
    fun addView() {
        window.setFormat(PixelFormat.TRANSLUCENT)
        window.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        val bgLine = findViewById<LinearLayout>(R.id.bg)
        bgLine.visibility = View.GONE
    }

    override fun pause() {
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ContextWrapperUtils.wrapContext(newBase, this))
    }

    override fun superOnBackPressed() {
        super.onBackPressed()
    }

    /**
     * Reports whether the callback flagged at least one finished work. When it did, the flag is
     * reset, saveCount is increased and saved, the game time from resumeTime and timeCost is
     * recorded, and both are cleared, so one finish is counted only once.
     */
    override fun isFinishOneWork(): Boolean {
        val finishGeqOneWork = callBack.isFinishGeqOneWork
        if (finishGeqOneWork) {
            callBack.resetFinishGeqOneWork()
            AppState.saveCount++
            LocalStore.putInt(this, "saveCount", AppState.saveCount)
            val resumeTime = AppState.resumeTime
            val now = AppState.timeCost
            AppState.recordGameTime(this@MainActivity, resumeTime, now)
            AppState.resumeTime = 0L
            AppState.timeCost = 0L
        }
        return finishGeqOneWork
    }

    /**
     * Priority order: an open drawer closes first; on the home fragment, or with no fragment, the
     * exit dialog appears; otherwise the drawer is unlocked again and the fragment handles back
     * itself if it implements BackPressHandler, else the default pop happens.
     */
    override fun onBackPressed() {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawerLayout?.isDrawerOpen(GravityCompat.START) == true) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            val currFragment = ContextWrapperUtils.from(this)?.peek()
            when {
                currFragment == null
                        || currFragment is HomeFragment -> showExitDialog()
                else -> {
                    unlockDrawer()
                    when (currFragment) {
                        is BackPressHandler -> currFragment.onBackPressed(this)
                        else -> {
                            super.onBackPressed()
                        }
                    }
                }
            }
        }
    }

    /**
     * Outside a game the activity finishes. Inside a game it returns home through
     * returnHomeFragment, passing along whether the home fragment is on top.
     */
    override fun goBackStart() {
        if (!isGame) {
            finish()
        } else {
            returnHomeFragment(ContextWrapperUtils.from(this)?.peek() is HomeFragment)
        }
    }

    override fun start() {
    }

    /**
     * Marks a pending share unlock as "left the app", so the next matching onActivityResult can
     * run it.
     */
    override fun stop() {
        if (pendingShareUnlock) {
            shareUnlockPending = true
        }
        sdkHelper.stop()
        presenter.onViewStopped()
    }

    override val unityPlayer: UnityPlayerEx
        get() = requireUnityPlayer()

    /**
     * Vibrates only while the drawer's vibration switch, mirrored in callBack.vibration, is on.
     */
    override fun vibrate(duration: Int) {
        if (callBack.vibration) {
            super.vibrate(duration)
        }
    }

    private fun showExitDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.exit_app)
            .setMessage(R.string.exit_tip_text)
            .setPositiveButton(R.string.exit_app) { dialog, _ ->
                dialog.dismiss()
                // finish() alone would leave the process alive, so exitProcess(0) ends it as well.
                finish()
                exitProcess(0)
            }
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    override fun resume() {
        event.dispatch()
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException. The
     * receiver field is set only when consent was missing, and any exception is logged rather than
     * rethrown.
     */
    override fun destroy() {
        sdkHelper.destroy()
        presenter.onDestroy()
        saveBroadcastReceiver?.let {
            try {
                unregisterReceiver(it)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // The banner is hidden here only for users without Lx enabled; the purchase path hides it
        // for the others.
        if (!App.inst.isLxEnabled) {
            getAds().hideBanner()
        }
    }

    /**
     * The help, about and topic screens lock the drawer closed and use commitAllowingStateLoss, so
     * a transaction committed after state saving does not throw. Back unlocks the drawer again.
     */
    fun gotoHelpFragment() {
        val fragmentManager = supportFragmentManager
        lockDrawer()
        fragmentManager
            .beginTransaction()
            .setTransition(FragmentTransaction.TRANSIT_NONE)
            .replace(R.id.content_main, HelpFragment.newHelpFragment(), "HelpFragment")
            .addToBackStack(null)
            .commitAllowingStateLoss()
    }

    fun gotoAboutFragment() {
        val fragmentManager = supportFragmentManager
        lockDrawer()
        fragmentManager
            .beginTransaction()
            .setTransition(FragmentTransaction.TRANSIT_NONE)
            .replace(R.id.content_main, AboutFragment.newInstance(), "AboutFragment")
            .addToBackStack(null)
            .commitAllowingStateLoss()
    }

    override fun gotoTopicsFragment(topic: TopicEntity) {
        val fragmentManager = supportFragmentManager
        lockDrawer()
        fragmentManager
            .beginTransaction()
            .setCustomAnimations(
                R.anim.in_ltr,
                R.anim.out_rtl,
                R.anim.none_anim,
                R.anim.slide_out
            )
            .replace(R.id.content_main, TopicFragment.newInstance(topic), "TopicFragment")
            .addToBackStack(null)
            .commitAllowingStateLoss()
    }

    /**
     * If Unity is not ready yet, a wait dialog appears and starts the game once unityReady turns
     * true.
     */
    override fun gotoGameView(mapId: Int, saveId: Int, isTemp: Boolean) {
        val ready = unityReady.get()
        if (ready) {
            startGame(mapId, saveId, isTemp)
        } else {
            showWaitDialog(mapId, saveId, isTemp)
        }
    }

    /**
     * The drawer is closed before any action runs. Unknown item ids return false, so the selection
     * is not handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawerLayout.closeDrawer(GravityCompat.START)
        when (item.itemId) {
            R.id.nav_help -> gotoHelpFragment()
            R.id.nav_rate -> {
                // The rate listener runs 300 ms later, after the drawer has started to close.
                drawerLayout.postDelayed({
                    rateClickListener()
                }, 300)

            }
            R.id.nav_feedback -> {
                getSdkX().showFeedback()
            }
            R.id.nav_ad_card -> {
                getSdkX().showAdCard(HashMap())
            }
            R.id.nav_private_policy -> {
                getSdkX().showPrivatePolicy(this)
            }
            R.id.nav_term_of_service -> {
                getSdkX().showTerms(this)
            }
            R.id.nav_about -> gotoAboutFragment()
            else -> return false
        }
        return true
    }

    override val parentActivity: Activity
        get() = this

    /**
     * The vibration switch lives in the navigation header, so it is bound when the drawer attaches
     * to the window: it starts from callBack.vibration and writes each change back.
     */
    private fun setupDrawer() {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        val navigationView = findViewById<NavigationView>(R.id.nav_view)

        drawerLayout.run {
            addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    navigationView.getHeaderView(0)?.run {
                        val vibrationSwitch = findViewById<SwitchCompat>(R.id.vibrationSwitch)
                        vibrationSwitch.isChecked = callBack.vibration
                        vibrationSwitch.setOnCheckedChangeListener { _, isChecked ->
                            callBack.vibration = isChecked
                        }
                    }
                }

                override fun onViewDetachedFromWindow(v: View) {
                }
            })
        }
        navigationView.setNavigationItemSelectedListener(this)
    }

    override fun resetOnSubscribe() {
        proxyOnSubscribe = {}
    }

    /**
     * Assigning through the setter also clears pendingShareUnlock and shareUnlockPending.
     */
    fun resetShareUnlockCallback() {
            shareUnlockCallback = App.noOpAction
    }


    /**
     * Shows the rate dialog, logs the popup and clears showRateDialog so it is not shown again
     * from returnHomeFragment. ixtafenRateDialog must already be built by createAfter.
     */
    fun showRate() {
        ixtafenRateDialog!!.show()
        getSdkX().trackEvent(
            EventEndPoint.YF,
            "popup_window",
            mapOf("popup_id" to "rate")
        )
        AppState.showRateDialog = false
    }

    /**
     * Sets isGame first, because goBackStart uses it to choose between finishing and returning
     * home. Unity is resumed after 100 ms and the drawer is locked while the game fragment is
     * shown.
     */
    fun startGame(mapId: Int, saveId: Int, isTemp: Boolean) {
        isGame = true
        delayUnityResume(100L)
        lockDrawer()
        val fragmentManager = supportFragmentManager
        fragmentManager
            .beginTransaction()
            .setCustomAnimations(
                R.anim.in_ltr,
                R.anim.out_rtl,
                R.anim.none_anim,
                R.anim.slide_out
            )
            .replace(R.id.content_main, GameFragment.newInstance(mapId, saveId, isTemp), "Game")
            .addToBackStack(null)
            .commitAllowingStateLoss()
    }

    /**
     * Sets isGame to false, then on the UI thread pops back through onBackPressed and refreshes.
     * Afterwards it shows either the pending rate dialog or an interstitial, never both.
     * isHomeShowing is not read here.
     */
    fun returnHomeFragment(isHomeShowing: Boolean) {
        isGame = false
        runOnUiThread {
            onBackPressed()
            proxyRefresh()
            if (AppState.showRateDialog) {
                ixtafenRateDialog!!.show()
                getSdkX().trackEvent(
                    EventEndPoint.YF,
                    "popup_window",
                    mapOf("popup_id" to "rate")
                )
                AppState.showRateDialog = false
            } else {
                AdManager.showInterstitial(this)
            }

        }
    }

    /**
     * Instead of a readiness signal, Unity counts as ready 18 seconds after this call. The timer's
     * disposable goes into the SDK helper's container.
     */
    private fun waitUnityInit() {
        sdkHelper.disposables()
            .add(
                Observable
                    .timer(18, TimeUnit.SECONDS, Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        unityPostCall()
                    }, {
                        it.printStackTrace()
                    })
            )
    }

    fun unityPostCall() {
        unityReady.set(true)
    }

    /**
     * Shows an 80 dp animated loading dialog that cannot be cancelled by touching outside, and
     * polls unityReady every 1200 ms, starting at once.
     */
    private fun showWaitDialog(mapId: Int, saveId: Int, isTemp: Boolean) {
        val dialog =
            Dialog(this, R.style.ThemeOverlay_AppCompat_Dialog)
        val waitLoading = ImageView(this)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        waitLoading.setImageResource(R.drawable.loading)
        dialog.window?.setWindowAnimations(R.style.NormalDlgAnim)
        dialog.setContentView(
            waitLoading, ViewGroup.LayoutParams(
                DensityUtils.dp2px(80f),
                DensityUtils.dp2px(80f)
            )
        )
        // Poll until Unity is ready, then open the game
        Observable.interval(0L, 1200, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                lateinit var disposable: Disposable

                // Dismissing the dialog in any way disposes the subscription, so polling stops
                // when the user backs out.
                override fun onSubscribe(d: Disposable) {
                    disposable = d
                    dialog.setOnDismissListener {
                        d.dispose()
                    }
                }

                // On the first tick that finds unityReady true, the dialog is dismissed and the
                // game starts. Example: opened 10 s after the timer began, the check succeeds at
                // the first tick after 18 s, which is at most 1.2 s late.
                override fun onNext(tick: Long) {
                    if (unityReady.get()) {
                        dialog.dismiss()
                        startGame(mapId, saveId, isTemp)
                        disposable.dispose()
                    }
                }

                // A polling error only closes the dialog; the game is not started.
                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    dialog.dismiss()
                }

                override fun onComplete() {}
            })
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        // The animation starts only if the image loaded, and only after show(), when the view is
        // attached.
        val drawable = waitLoading.drawable ?: return
        (drawable as AnimationDrawable).start()
    }

    /**
     * Locks the drawer closed and also closes it if it is open, because the lock alone does not
     * close an open drawer.
     */
    private fun lockDrawer() {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        val sLeftDraw = drawerLayout.isDrawerOpen(GravityCompat.START)
        if (sLeftDraw) drawerLayout.closeDrawer(GravityCompat.START)
    }

    /**
     * Called from onBackPressed when leaving a non-home fragment, undoing the lock set by the goto
     * and startGame methods.
     */
    private fun unlockDrawer() {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }
}
