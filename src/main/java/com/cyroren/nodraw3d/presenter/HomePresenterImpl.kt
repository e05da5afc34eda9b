/*
 * Drives the home screen. It holds the local materials, topics and recommended materials lists
 * that the view reads, refreshes them from remote sources on resume, and wires the click handlers
 * for saved works. init must run before clicks arrive, so the click proxies are set and the stored
 * rating flag is loaded. onResume calls refresh, which starts updateBeans only when no update is
 * running and the success or failure back-off has passed. Clicking a work saves it on the io
 * scheduler, then opens a dialog to edit or delete it.
 */
package com.cyroren.nodraw3d.presenter

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView

import com.cyroren.nodraw3d.App
import com.cyroren.nodraw3d.R.id as Ids
import com.cyroren.nodraw3d.bean.MaterialBean
import com.cyroren.nodraw3d.bean.TopicEntity
import com.cyroren.nodraw3d.bean.update
import com.cyroren.nodraw3d.constant.ConstantLocal
import com.cyroren.nodraw3d.constant.TopicsLocal
import com.cyroren.nodraw3d.contract.HomeContract
import com.cyroren.nodraw3d.model.database.UserArchiveModel
import com.cyroren.nodraw3d.model.database.UserService
import com.cyroren.nodraw3d.model.database.getCacheTag
import com.cyroren.nodraw3d.model.ModelsModel
import com.cyroren.nodraw3d.model.RecommendModel
import com.cyroren.nodraw3d.model.TopicsModel
import com.cyroren.nodraw3d.ui.action.OnItemClickProxy
import com.cyroren.nodraw3d.ui.view.SquareImageView
import com.cyroren.nodraw3d.ui.view.UnlockDialog
import com.cyroren.nodraw3d.utils.Analytics
import com.no.draw.color.by.number.R
import com.yifants.sdk.NoCrashUtil

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.concurrent.Callable

import kotlin.math.abs

import com.raizlabs.android.dbflow.config.FlowManager

import me.solvino.common.base.mvp.BasePresenter
import me.solvino.common.util.DensityUtils

class HomePresenterImpl : BasePresenter<HomeContract, Any>() {

    companion object {
        /**
         * Back-off after a successful materials load: 90 minutes, or 5,400,000 ms.
         */
        private const val UPDATE_SUCCESS_TIME = 90L * 60L * 1000L
        /**
         * Back-off after a failed materials load: 3 minutes, or 180,000 ms.
         */
        private const val UPDATE_FAIL_TIME = 3L * 60L * 1000L
    }

    /**
     * Set by updateBeans and cleared only by the materials stream's success or error handler;
     * while it is true, refresh does nothing.
     */
    @Volatile
    private var updating = false

    /**
     * Zero means no successful materials load yet, or the last one failed; in that case refresh
     * uses the failure back-off instead.
     */
    @Volatile
    private var lastSuccessTime = 0L

    /**
     * Starts at 0, so on the first refresh 0 + 180,000 is far below the current time and the
     * update runs at once.
     */
    @Volatile
    private var lastFailTime = 0L

    /**
     * Loaded from prefs in init; once it is true, onResume never offers the rate dialog again.
     */
    private var isRate = false

    /**
     * Time of the last accepted work click; a later click within 500 ms of it is dropped.
     */
    private var lastOnClickTime = 0L

    /**
     * updateBeans changes these lists in place on the main thread and then notifies the view.
     */
    val localMaterials: MutableList<MaterialBean> = ConstantLocal.createMaterials()
    val topics: MutableList<TopicEntity> = TopicsLocal.createTopics()
    val recommendMaterials: MutableList<MaterialBean> = ConstantLocal.createSpecialMaterials()

    private fun refresh() {
        if (updating) {
            return
        }
        // Example: after a success at time t, the next update starts on the first resume after t +
        // 5,400,000. After a failure, lastSuccessTime is 0, so a retry starts once lastFailTime is
        // more than 180,000 ms old.
        val currentTime = System.currentTimeMillis()
        // 成功大于 1.5 小时，刷新
        if ((lastSuccessTime > 0 && lastSuccessTime + UPDATE_SUCCESS_TIME < currentTime)
                // 失败大于 3 分钟，刷新
                || (lastSuccessTime == 0L && lastFailTime + UPDATE_FAIL_TIME < currentTime))
            updateBeans()
    }

    private fun injectClickEvent() {
        view.homeClickProxy = OnItemClickProxy(mContext, view.mainContractView).itemClickListener
        view.workClickProxy = setOnArchiveClick@{ item, before ->
            val currentTime = System.currentTimeMillis()
            // abs treats a clock moved backwards the same as a forward gap of that size.
            if (abs(currentTime - lastOnClickTime) < 500)
                return@setOnArchiveClick

            lastOnClickTime = currentTime
            // The disposable joins the presenter's composite so it is tracked with the other
            // streams.
            getCompositeDisposable().add(
                    Observable.fromCallable(SaveArchiveCallable(item))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                // Runs only after the save completes; the bitmap cached under the
                                // archive's tag may be null.
                                showWorkDialog(item, view.recycledViewPool.get(item.getCacheTag()) as Bitmap?, before)
                            }, {
                                // On a save error the dialog is not shown.
                                it.printStackTrace()
                            })
            )
        }
    }

    @SuppressLint("InflateParams")
    private fun showWorkDialog(item: UserArchiveModel, bitmap: Bitmap?, delete: () -> Unit) {
        val dialog = UnlockDialog(mContext)
        val content = LayoutInflater.from(mContext).inflate(R.layout.dlg_edit_lite, null)
        dialog.setContent(
                content.apply {

                    findViewById<AppCompatImageView>(Ids.dlg_del_btn).setOnClickListener {
                        // The main dialog is closed before the confirmation alert appears.
                        dialog.dismiss()
                        AlertDialog.Builder(context)
                                .setTitle(R.string.del_work)
                                .setMessage(R.string.del_work_msg)
                                .setPositiveButton(R.string.delete) { di: DialogInterface, _: Int ->
                                    di.dismiss()
                                    if (UserService.delete(item))
                                        delete()
                                }
                                .setNegativeButton(R.string.cancel, DialogDismissListener.INSTANCE)
                                .show()

                    }
                    findViewById<AppCompatImageView>(Ids.dlg_close_btn).setOnClickListener(CloseDialogClickListener(dialog))
                    findViewById<AppCompatButton>(Ids.dlg_edit_btn).setOnClickListener {
                        dialog.dismiss()
                        // The edit button and the preview image do the same thing; if
                        // mainContractView is null, only the dismiss happens.
                        view.mainContractView?.gotoGameView(item.mapId, item.archiveId)
                    }
                    findViewById<SquareImageView>(Ids.dlg_preview_image).setOnClickListener {
                        dialog.dismiss()
                        view.mainContractView?.gotoGameView(item.mapId, item.archiveId)
                    }

                }
        )

        dialog.show()
        // The image is set after show, through the inflated view kept in content; a null bitmap
        // leaves the preview empty.
        content.findViewById<SquareImageView>(Ids.dlg_preview_image).setImageBitmap(bitmap)
    }

    @SuppressLint("InflateParams")
    @Suppress("DEPRECATION")
    private fun showRateDialog() {
        val dialog = UnlockDialog(mContext)
        dialog.setContentView(LayoutInflater.from(mContext).inflate(R.layout.dlg_star, null).apply {
            findViewById<AppCompatButton>(Ids.dlg_rate).setOnClickListener {
                //跳转应用市场详情页面
                try {
                    val uri = Uri.parse("market://details?id=" + App.inst.packageName)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    // If no app handles the market URI, startActivity throws, the catch logs it,
                    // and the analytics event is skipped; the dialog is dismissed either way.
                    context.startActivity(intent)
                    Analytics.onEvent("ACTIVE_RATE")
                } catch (e: Exception) {
                    Log.e("MainPresenterImpl", "用户没有安装应用市场")
                }
                dialog.dismiss()
            }
            findViewById<AppCompatButton>(Ids.dlg_cancel).setOnClickListener(CancelDialogClickListener(dialog))
        })
        // Width is 42% of the screen on tablets and 65% otherwise; for example, a 1080 px phone
        // gives 702 px.
        dialog.setSize(
                (DensityUtils.getScreenWidth() * if (DensityUtils.isTablet()) 0.42f else 0.65f).toInt(),
                WindowManager.LayoutParams.WRAP_CONTENT
        )
        dialog.show()
    }

    // 失败大于 3分钟，需要立刻刷新
    // 成功大于 1.5小时，需要刷新
    private fun updateBeans() {
        // Set before any stream starts, so a refresh during the update returns early.
        updating = true
        // 显示远程服务器数据
        val recommendDisposable = RecommendModel.loadRecommended()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ beans ->
                    if (beans.size > 0) {
                        // An empty result keeps the bundled special materials.
                        recommendMaterials.clear()
                        recommendMaterials.addAll(beans)
                        // 显示远程服务器数据
                        view.updateListCallback()
                    }
                }, {
                    it.printStackTrace()
                })

        // 转换数据结构，远程服务器 ==> 本地
        val materialsDisposable = ModelsModel
                .loadAssetsAsync()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { beans ->
                    // Merged on the main thread, where the home list reads localMaterials. The
                    // stream emits true only so the subscriber receives an item.
                    ModelsModel.mergeNewBeans(localMaterials, beans)
                    true
                }
                .subscribe({
                    // 显示远程服务器数据
                    view.updateListCallback()
                    // Only this stream clears updating and records the outcome; the recommend and
                    // topics streams never affect the back-off.
                    updating = false
                    lastSuccessTime = System.currentTimeMillis()
                }, {
                    it.printStackTrace()
                    lastSuccessTime = 0L
                    lastFailTime = System.currentTimeMillis()
                    updating = false
                })

        val topicsDisposable = TopicsModel.loadTopicsAsync()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { remote ->
                    topics.update(remote)
                }
                .subscribe({
                    view.updateListCallback()
                }, {
                    it.printStackTrace()
                })
        getCompositeDisposable().add(materialsDisposable)
        getCompositeDisposable().add(topicsDisposable)
        getCompositeDisposable().add(recommendDisposable)
    }

    override fun onDestroy() {
        // The app-level release runs before the base presenter's teardown.
        App.inst.release()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, but the back-off in refresh limits actual network loads.
        refresh()

        // 使用评价
        if (!isRate) {
            val app = App
            if (app.inst.isPrivacyFlag) {
                val view = view.mainContractView
                if (view != null && view.isFinishOneWork()) {
                    // The flag is set and saved before the NoCrashUtil check, so if that check
                    // blocks the dialog, it is still never offered again.
                    isRate = true
                    app.inst.getPrefs().edit().putBoolean("isRate", true).apply()
                    if (!NoCrashUtil.isShowing()) {
                        showRateDialog()
                    }
                }
            }
        }
    }

    fun init() {
        injectClickEvent()
        // A saved true stops the rate dialog in every later session.
        isRate = App.inst.getPrefs().getBoolean("isRate", false)
    }

    private class SaveArchiveCallable(private val data: UserArchiveModel) : Callable<Boolean> {
        /**
         * Runs on the io thread: it stamps the current time, then saves through the DBFlow adapter
         * into the table's writable database; the subscriber ignores the returned boolean.
         */
        override fun call(): Boolean {
            data.time = System.currentTimeMillis()
            val wrapper = FlowManager.getWritableDatabaseForTable(UserArchiveModel::class.java)
            return FlowManager.getModelAdapter(UserArchiveModel::class.java).save(data, wrapper)
        }
    }

    private class CancelDialogClickListener(val dialog: UnlockDialog) : View.OnClickListener {
        /**
         * Only dismisses the dialog it was built with.
         */
        override fun onClick(v: View?) {
            dialog.dismiss()
        }
    }

    private class CloseDialogClickListener(val dialog: UnlockDialog) : View.OnClickListener {
        /**
         * Only dismisses the dialog it was built with.
         */
        override fun onClick(v: View?) {
            dialog.dismiss()
        }
    }

    private class DialogDismissListener : DialogInterface.OnClickListener {
        companion object {
            /**
             * A single shared instance, since the listener keeps no state.
             */
            val INSTANCE: DialogDismissListener = DialogDismissListener()
        }

        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }
}
