/*
 * Routes a click on a material item to one of several actions chosen by the click's event code:
 * resuming a saved game, starting a new one, opening the VIP dialog, or unlocking the item by
 * watching a video ad or by sharing. Clicks pass through a 300 ms throttle first. A new game is
 * created on an IO thread through UserService, then navigation happens on the main thread. The ad
 * dialog checks every two seconds whether a video ad is ready, and that polling stops when the
 * dialog is dismissed. Both unlock paths finish by calling newGame with showAd set to false, from
 * a reward callback held by App or a share callback held by MainActivity.
 */
package com.cyroren.nodraw3d.ui.action

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ShareCompat

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.getAds

import com.cyroren.nodraw3d.App
import com.cyroren.nodraw3d.R
import com.cyroren.nodraw3d.bean.ItemClickInfo
import com.cyroren.nodraw3d.bean.MaterialBean
import com.cyroren.nodraw3d.contract.MainContractView
import com.cyroren.nodraw3d.model.database.UserService
import com.cyroren.nodraw3d.ui.activity.MainActivity
import com.cyroren.nodraw3d.ui.view.SquareImageView
import com.cyroren.nodraw3d.ui.view.UnlockDialog
import com.cyroren.nodraw3d.utils.Analytics

import io.reactivex.rxjava3.disposables.Disposable

import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

import kotlin.math.abs

@SuppressLint("InflateParams")
class OnItemClickProxy constructor(private val context: Context, private val gameNavigator: MainContractView?) {

    /**
     * Starts at 0, so the first click passes the throttle. It is updated only by clicks that get
     * through. For example, with accepted clicks at 1000 and 1250 ms, the one at 1250 is dropped,
     * and one at 1350 passes because it is measured against 1000. abs also lets clicks through if
     * the clock moves backwards.
     */
    private var lastClickTime = 0L
    val itemClickListener: (MaterialBean, ItemClickInfo, Bitmap?) -> Unit = b@{ bean, info, unlock ->
        val now = System.currentTimeMillis()
        // 只允许300ms点击一次
        if (abs(now - lastClickTime) < 300)
            return@b
        lastClickTime = now
        // Codes 1 to 5 map to resume, new game, VIP, ad unlock and share unlock. Any other code
        // does nothing, but it still consumed the throttle window above.
        when (info.event.toInt()) {
            // If gameNavigator is null, codes 1 and 3 do nothing.
            1 -> gameNavigator?.apply {
                gotoGameView(bean.mapId, bean.archive)
            }
            2 -> newGame(bean)
            3 -> gameNavigator?.gotoVipDialog?.invoke()
            4 -> {
                // The bitmap passed with the click is only used here, as the preview image in the
                // ad dialog.
                showWatchAdDialog(bean, unlock)
            }
            5 -> {
                showShareUnlockDialog(bean)
            }
        }
    }

    /**
     * Wraps UserService.newGame in a Callable so that Observable.fromCallable can run it on the IO
     * scheduler.
     */
    private class NewGameTask(private val bean: MaterialBean) : Callable<Unit> {
        override fun call() = UserService.newGame(bean)
    }

    /**
     * The returned Disposable is discarded, so the work is not cancelled if the screen goes away.
     */
    @SuppressLint("CheckResult")
    private fun newGame(bean: MaterialBean, showAd: Boolean = true) {
        Observable.fromCallable(NewGameTask(bean))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                gameNavigator?.apply {
                    // The first new game in a session (count 0) never shows an ad, whatever showAd
                    // says, and later games follow showAd. For example, two new-game clicks with
                    // showAd true give no ad and then an ad, because the counter is raised after
                    // each navigation.
                    if (event.newGameCount < 1)
                        gotoGameView(bean.mapId, bean.archive, false)
                    else
                        gotoGameView(bean.mapId, bean.archive, showAd)
                    Analytics.logEvent("NEW_GAME")
                    event.newGameCount++
                }
            }, Consumer { it.printStackTrace() })
    }

    /**
     * Stores a boolean flag after a successful share unlock. apply() writes to disk
     * asynchronously.
     */
    private fun saveUnlockFlag() =
        App.inst.getPrefs().edit().putBoolean("C_tar_v1_C", true).apply()

    private class DismissClickListener constructor(private val dialog: UnlockDialog) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.dismiss()
        }
    }

    /**
     * Receives the ticks of the two-second poll and enables the watch-ad button once a video ad is
     * available.
     */
    private class CountdownObserver constructor(
        private val dialog: UnlockDialog,
        private val view: View
    ) :
        Observer<Long> {
        private class DisposeOnDismissListener constructor(private val disposable: Disposable) :
            DialogInterface.OnDismissListener {
            override fun onDismiss(di: DialogInterface?) {
                disposable.dispose()
            }
        }

        /**
         * Assigned in onSubscribe, which runs before any onNext, so onTick can always dispose it.
         */
        private lateinit var disposable: Disposable
        override fun onSubscribe(d: Disposable) {
            // This replaces any dismiss listener already set on the dialog.
            disposable = d
            // Stop the countdown once the dialog is closed
            dialog.setOnDismissListener(DisposeOnDismissListener(d))
        }

        override fun onNext(t: Long) {
            onTick(t)
        }

        /**
         * The tick value is ignored. The first tick that finds a video ad disposes the poll, so
         * the button is enabled only once. If no ad ever loads, polling continues until the dialog
         * is dismissed.
         */
        fun onTick(t: Long) {
            if (getAds().hasAd(AdType.VIDEO)) {
                disposable.dispose()
                view.findViewById<FrameLayout>(R.id.watch_ad_btn).isEnabled = true
                view.findViewById<AppCompatButton>(R.id.watch_ad_text)
                    .setText(com.no.draw.color.by.number.R.string.watch_ad)
            }
        }

        override fun onError(e: Throwable) { e.printStackTrace() }

        override fun onComplete() { }
    }

    private fun showWatchAdDialog(bean: MaterialBean, unlock: Bitmap?) {
        val dialog = UnlockDialog(context)
        val view = LayoutInflater.from(context).inflate(com.no.draw.color.by.number.R.layout.dlg_unlock, null, false)
        dialog.setDialogView(view)
        view.findViewById<FrameLayout>(R.id.goto_vip_page).setOnClickListener {
            dialog.dismiss()
            gameNavigator?.gotoVipDialog?.invoke()
        }
        // The reward callback is registered before showAd so that App.onAdResult can run it. It
        // starts the game without a further ad.
        view.findViewById<FrameLayout>(R.id.watch_ad_btn).setOnClickListener {
            dialog.dismiss()
            App.inst.setRewardCallback {
                newGame(bean, false)
            }
            getAds().showAd(AdType.VIDEO, App.inst::onAdResult)
            Analytics.logEvent("UNLOCK_AD")
            gameNavigator?.event?.apply {
                unlockAdCount++
            }

        }
        // The button starts disabled with a waiting label, and only CountdownObserver re-enables
        // it.
        view.findViewById<FrameLayout>(R.id.watch_ad_btn).isEnabled = false
        view.findViewById<AppCompatButton>(R.id.watch_ad_text)
            .setText(com.no.draw.color.by.number.R.string.please_wait)
        view.findViewById<AppCompatButton>(R.id.dlg_cancel)
            .setOnClickListener(DismissClickListener(dialog))
        // With an initial delay of 0, the first availability check happens right away on the main
        // thread instead of two seconds later.
        Observable.interval(
            0L,
            2L, TimeUnit.SECONDS
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
            CountdownObserver(
                dialog,
                view
            )
        )
        dialog.show()
        // The preview is set after show(). A null bitmap leaves the image empty.
        view.findViewById<SquareImageView>(R.id.unlock_preview).setImageBitmap(unlock)
    }

    private class ShareDialogDismissListener constructor(private val dialog: UnlockDialog) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.dismiss()
        }
    }

    /**
     * The share dialog grants the unlock only through MainActivity's callback, once the share
     * finishes.
     */
    private fun showShareUnlockDialog(bean: MaterialBean) {
        val dialog = UnlockDialog(context)
        val view = LayoutInflater.from(context).inflate(com.no.draw.color.by.number.R.layout.dlg_share_unlock, null, false)
        dialog.setDialogView(view)
        view.findViewById<AppCompatButton>(R.id.dlg_cancel2)
            .setOnClickListener(ShareDialogDismissListener(dialog))
        view.findViewById<AppCompatImageView>(R.id.share_more).setOnClickListener {
            // The unlock callback is stored only when the context is a MainActivity. The cast
            // below needs the context to be an Activity in any case.
            if (context is MainActivity)
                context.apply {
                    // Dismissing the dialog here also fires the dismiss listener below, which
                    // resets this callback.
                    shareUnlockCallback = {
                        dialog.dismiss()
                        saveUnlockFlag()
                        newGame(bean, false)
                    }
                    // Clears the callback whenever the dialog closes, so a later share result
                    // cannot unlock this item.
                    dialog.setOnDismissListener {
                        context.resetShareUnlockCallback()
                    }
                }
            (context as Activity).startActivityForResult(
                ShareCompat.IntentBuilder.from(context)
                    .setType("text/plain")
                    .setChooserTitle(com.no.draw.color.by.number.R.string.share_to)
                    .setText("https://app-link.example/share")
                    .createChooserIntent(), 10080
            )
        }
        dialog.show()
    }
}
