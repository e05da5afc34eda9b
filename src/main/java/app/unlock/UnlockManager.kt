/*
 * Handles taps on material items and routes each one by its event code: straight into the game, to
 * a new save created off the main thread, to the VIP dialog, or to an ad or share unlock dialog.
 * Both unlock dialogs end in startNewGame, which runs UserService.newGame on an IO thread and then
 * navigates on the main thread through the optional MainContractView. The clickHandler debounce is
 * the only mutable state here. A successful share unlock also stores a boolean flag in the app
 * preferences.
 */
package app.unlock

import ads.provider.AdsManager
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ShareCompat
import com.cyroren.nodraw3d.App
import com.cyroren.nodraw3d.bean.MaterialBean
import com.cyroren.nodraw3d.model.database.UserService
import com.cyroren.nodraw3d.ui.activity.MainActivity
import com.cyroren.nodraw3d.ui.view.UnlockDialog
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import com.no.draw.color.by.number.R
import com.safedk.android.utils.Logger
import io.reactivex.rxjava3.disposables.Disposable
import common.EventHub
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import com.cyroren.nodraw3d.bean.ItemClickInfo
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.schedulers.Schedulers
import com.cyroren.nodraw3d.contract.MainContractView
import state.AppState
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

/**
 * 素材解锁管理器
 */
@SuppressLint("InflateParams")
class UnlockManager(
    private val context: Context,
    private val view: MainContractView?
) {
    /**
     * Timestamp of the last accepted tap. It starts at 0, so the first tap always passes the 300
     * ms check, and abs also lets a tap through if the clock moved backwards.
     */
    private var lastClickTime = 0L

    /**
     * 素材点击回调。
     * type.kind 决定要走什么分支：
     *  1=已解锁 2=新作 3=付费 4=广告解锁 5=分享解锁
     */
    val clickHandler: (MaterialBean, ItemClickInfo, Bitmap?) -> Unit = { bean, type, bitmap ->
        val now = System.currentTimeMillis()
        if (abs(now - lastClickTime) >= 300) {
            lastClickTime = now
            // The timestamp is updated before dispatch, so a tap with an event code outside 1 to 5
            // does nothing but still blocks taps for the next 300 ms.
            when (type.event.toInt()) {
                1 -> view?.gotoGameView(bean.mapId, bean.archive)       // 已解锁 → 进入游戏
                2 -> startNewGame(bean)                                  // 新作 → 先建新档再进入
                4 -> showUnlockDialog(bean, bitmap)                      // 广告解锁 → 弹对话框
                3 -> view?.gotoVipDialog?.invoke()                       // 付费 → 弹 VIP 对话框
                5 -> showShareUnlockDialog(bean)                         // 分享解锁 → 弹分享对话框
            }
        }
    }

    /**
     * 显示分享解锁预览窗
     */
    private fun showShareUnlockDialog(bean: MaterialBean) {
        val dialog = UnlockDialog(context)
        val inflate = LayoutInflater.from(context)
            .inflate(R.layout.dlg_share_unlock, null, false)
        dialog.setContent(inflate)
        val cancelBtn = inflate.findViewById<View>(R.id.dlg_cancel2)
        cancelBtn.setOnClickListener { dialog.dismiss() }
        val shareBtn = inflate.findViewById<View>(R.id.share_more)
        shareBtn.setOnClickListener {
            if (context is MainActivity) {
                // The callback is only installed when the context is a MainActivity. It closes the
                // dialog, stores the unlock flag and starts a new game without loading the old
                // save.
                context.shareUnlockCallback = {
                    dialog.dismiss()
                    // 分享解锁，保存标记
                    markTarUnlocked()
                    startNewGame(bean, false)
                }
                // 分享窗口关闭后需要移除callback
                dialog.setOnDismissListener {
                    // Dismissing the dialog by any route, including from the callback itself,
                    // clears the callback so it cannot run for a dialog that is gone.
                    context.resetShareUnlockCallback()
                }
            }

            // The context must be an Activity here, or this cast throws when the share button is
            // tapped.
            val shareIntent = ShareCompat.IntentBuilder.from(context as Activity)
                .setType("text/plain")
                .setChooserTitle(R.string.share_to)
                .setText("https://share.example/download")
                .createChooserIntent()
            startActivityForResultLogged(context, shareIntent, 10080)
        }
        dialog.show()
    }

    /**
     * 创建新游戏档案 + 进入游戏（用 RxJava 异步，避免主线程卡顿）
     * @param loadArchive 新游戏进入是否加载旧档案
     */
    @SuppressLint("CheckResult")
    private fun startNewGame(bean: MaterialBean, loadArchive: Boolean = true) {
        // The result of newGame is ignored. Any exception it throws reaches the error handler,
        // which only prints the stack trace, and no navigation happens.
        Observable.fromCallable { UserService.newGame(bean) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { NG: Any? ->
                    val view = view
                    if (view != null) {
                        // The first new game (count 0) never loads a save, whatever loadArchive
                        // says. From the second one on, loadArchive decides. For example, count 2
                        // with loadArchive true passes true.
                        if (view.event.newGameCount < 1) {
                            view.gotoGameView(bean.mapId, bean.archive, false)
                        } else {
                            view.gotoGameView(bean.mapId, bean.archive, loadArchive)
                        }
                        EventHub.logEvent("NEW_GAME")
                        // The count is raised only after navigating, so the check above always
                        // sees the value from before this game.
                        view.event.newGameCount++
                    }
                },
                { it.printStackTrace() }
            )
    }

    /**
     * 显示解锁广告预览窗
     */
    private fun showUnlockDialog(bean: MaterialBean, bitmap: Bitmap?) {
        val dialog = UnlockDialog(context)
        val inflate = LayoutInflater.from(context)
            .inflate(R.layout.dlg_unlock, null, false)
        dialog.setContent(inflate)
        val watchAdBtn = inflate.findViewById<View>(R.id.watch_ad_btn)
        val gotoVipBtn = inflate.findViewById<View>(R.id.goto_vip_page)
        val watchAdText = inflate.findViewById<TextView>(R.id.watch_ad_text)
        val cancelBtn = inflate.findViewById<View>(R.id.dlg_cancel)
        val previewImage = inflate.findViewById<ImageView>(R.id.unlock_preview)
        // 跳 VIP
        gotoVipBtn.setOnClickListener {
            dialog.dismiss()
            view?.gotoVipDialog?.invoke()
        }
        // 看广告解锁
        watchAdBtn.setOnClickListener {
            // The dialog closes and the unlock is logged only when a video ad was available.
            // Otherwise it stays open and only "no_ad" is recorded.
            var hasAd = false
            if (AdsManager.hasAd(AdType.VIDEO)) {
                hasAd = true
                AppState.record("has_ad", "video")
                // Only a REWARD result unlocks the material. Any other result, or null, leaves it
                // locked.
                AdsManager.showAd(AdType.VIDEO) { result: AdResult? ->
                        if (result == AdResult.REWARD) {
                            startNewGame(bean, false)
                        }
                }
            } else {
                AppState.record("no_ad", "video")
            }
            if (hasAd) {
                dialog.dismiss()
                EventHub.logEvent("UNLOCK_AD")
                view?.event?.let { it.unlockAdCount++ }
            }
        }
        // The button starts disabled and shows a waiting text until the polling below finds a
        // ready ad.
        watchAdBtn.isEnabled = false
        watchAdText.setText(R.string.please_wait)
        cancelBtn.setOnClickListener { dialog.dismiss() }
        // 每 2 秒检查一次，广告就绪后才允许点
        Observable.interval(0, 2, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Any> {
                private lateinit var disposable: Disposable
                // onSubscribe runs at subscribe time, before show(), so polling stops on any
                // dismissal, including the one after watching an ad.
                override fun onSubscribe(d: Disposable) {
                    disposable = d
                    dialog.setOnDismissListener { d.dispose() }
                }
                // The first tick fires at once, then every 2 seconds. The first tick that finds an
                // ad stops the polling and enables the button.
                override fun onNext(t: Any) {
                    if (AdsManager.hasAd(AdType.VIDEO)) {
                        disposable.dispose()
                        watchAdBtn.isEnabled = true
                        watchAdText.setText(R.string.watch_ad)
                    }
                }
                override fun onError(e: Throwable) { e.printStackTrace() }
                override fun onComplete() {}
            })
        dialog.show()
        // A null bitmap leaves the preview empty.
        previewImage.setImageBitmap(bitmap)
    }

    /** 写入 C_tar_v1_C 解锁标记。 */
    private fun markTarUnlocked() {
        // apply() commits to memory at once and writes to disk in the background.
        App.inst.getPrefs().edit().putBoolean("C_tar_v1_C", true).apply()
    }

    companion object {
        /** 记录日志后启动 Activity，intent 为空时不启动。 */
        @JvmStatic
        fun startActivityForResultLogged(activity: Activity, intent: Intent?, requestCode: Int) {
            // The log line is written even when intent is null and nothing is started.
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V")
            if (intent == null) {
                return
            }
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
