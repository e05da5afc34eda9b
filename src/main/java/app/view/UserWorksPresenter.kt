/*
 * The presenter feeds a home screen's recommended, local and topic lists and handles taps on saved
 * works. On resume, refreshIfStale checks the load timestamps and may call refreshAll, which loads
 * all three sources on the IO scheduler and changes the lists on the main thread, calling
 * updateListCallback after each change. isLoading, lastLoadTime and lastAttemptTime are read by
 * refreshIfStale and written only by refreshAll and its local-assets pipeline. init must run
 * first, because it assigns the view's click proxies that lead to saving a work and opening its
 * preview dialog.
 */
package app.view

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.cyroren.nodraw3d.constant.ConstantLocal
import com.cyroren.nodraw3d.constant.TopicsLocal
import com.cyroren.nodraw3d.contract.HomeContract
import me.solvino.common.base.mvp.Presenter
import app.unlock.UnlockManager
import com.cyroren.nodraw3d.bean.update
import com.cyroren.nodraw3d.App
import com.cyroren.nodraw3d.bean.MaterialBean
import com.cyroren.nodraw3d.bean.TopicEntity
import com.cyroren.nodraw3d.model.ModelsModel
import com.cyroren.nodraw3d.model.RecommendModel
import com.cyroren.nodraw3d.model.TopicsModel
import com.cyroren.nodraw3d.model.database.UserArchiveModel
import com.cyroren.nodraw3d.model.database.UserService
import com.cyroren.nodraw3d.model.database.getCacheTag
import com.cyroren.nodraw3d.ui.view.UnlockDialog
import com.no.draw.color.by.number.R
import com.raizlabs.android.dbflow.config.FlowManager
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class UserWorksPresenter : Presenter<HomeContract, Any>() {

    companion object {
        // 刷新间隔常量（毫秒）
        private const val REFRESH_INTERVAL_MS = 90 * 60 * 1000L
    }

    // 上次成功加载的时间，0 表示尚未成功加载
    @Volatile
    private var lastLoadTime: Long = 0L

    // 上次加载失败的时间
    @Volatile
    private var lastAttemptTime: Long = 0L

    /**
     * Set in refreshAll and cleared only when the local-assets pipeline succeeds or fails; the
     * recommended and topic loads never clear it.
     */
    @Volatile
    private var isLoading: Boolean = false

    // 上次保存作品的时间，用于防止重复保存
    private var lastSaveTime: Long = 0L

    private fun refreshIfStale() {
        // 若加载中则跳过，避免重复刷新
        if (isLoading) return
        val now = System.currentTimeMillis()
        // With a successful load at time T, a reload happens once now exceeds T + 5,400,000. With
        // lastLoadTime at 0 (never loaded, or the last load failed), it waits 180,000 ms after
        // lastAttemptTime. Both fields start at 0, so the first resume always loads.
        if ((lastLoadTime > 0 && now - lastLoadTime > REFRESH_INTERVAL_MS) ||
            lastLoadTime == 0L && (now - lastAttemptTime) > 3 * 60 * 1000L
        ) {
            // 数据过期，或上次失败已超过 3 分钟，重新加载
            refreshAll()
        }
    }

    /**
     * Only wires listeners; data loading starts from onResume.
     */
    fun init() {
        setupArchive()
    }

    private fun setupArchive() {
        val mainView = mView.mainContractView
        // The home click handler comes from an UnlockManager built with the current main view, so
        // it is fixed when init runs.
        mView.homeClickProxy = UnlockManager(mContext, mainView).clickHandler
        // 保存作品后弹出预览对话框
        mView.workClickProxy = { bean, call ->
            saveArchive(bean = bean, call = call)
        }
    }

    private fun saveArchive(bean: UserArchiveModel, call: () -> Unit) {
        val now = System.currentTimeMillis()
        // 500 毫秒内的重复保存直接忽略
        if (Math.abs(now - lastSaveTime) < 500L) return
        // The timestamp is recorded before the save runs, so a second tap within 500 ms is dropped
        // even if the first save later fails.
        lastSaveTime = now
        disposable.add(
            Single.fromCallable {
                // The work's time is stamped on the IO thread just before it is written, so the
                // saved row carries the save moment.
                bean.time = System.currentTimeMillis()
                FlowManager.getModelAdapter(UserArchiveModel::class.java)
                    .save(bean, FlowManager.getWritableDatabaseForTable(UserArchiveModel::class.java))
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The bitmap is looked up in the view's pool by the work's cache tag and may
                    // be null, in which case the dialog shows no image.
                    showPreviewDialog(bean, mView.recycledViewPool.getBitmap(bean.getCacheTag()), call)
                }, Throwable::printStackTrace)
        )
    }

    @SuppressLint("InflateParams")
    private fun showPreviewDialog(
        userArchiveModel: UserArchiveModel,
        bitmap: Bitmap?,
        onDeleted: () -> Unit
    ) {
        var dialog = UnlockDialog(mContext)
        val dlgView = LayoutInflater.from(mContext).inflate(R.layout.dlg_edit_lite, null)
        dialog.setDialogView(dlgView)

        // Delete closes the preview first and then asks for confirmation in a separate
        // AlertDialog.
        dlgView.findViewById<View>(R.id.dlg_del_btn).setOnClickListener {
            dialog.dismiss()
            var builder = AlertDialog.Builder(mContext)
            builder.setTitle(R.string.del_work)
            builder.setMessage(R.string.del_work_msg)
            builder.setPositiveButton(R.string.delete) { di, i ->
                di.dismiss()
                // onDeleted runs only when UserService.delete reports success, so the caller's
                // list stays unchanged if deletion fails.
                if (UserService.delete(userArchiveModel)) {
                    onDeleted()
                }
            }
            builder.setNegativeButton(R.string.cancel) { di, i -> di.dismiss() }
            builder.show()
        }
        dlgView.findViewById<View>(R.id.dlg_close_btn).setOnClickListener {
            dialog.dismiss()
        }
        // Edit and tapping the preview image both close the dialog and open the game view for this
        // work's map and archive.
        dlgView.findViewById<View>(R.id.dlg_edit_btn).setOnClickListener {
            dialog.dismiss()
            var mainView = mView.mainContractView
            mainView?.let { it.gotoGameView(userArchiveModel.mapId, userArchiveModel.archiveId) }
        }
        dlgView.findViewById<View>(R.id.dlg_preview_image).setOnClickListener {
            dialog.dismiss()
            var mainView = mView.mainContractView
            mainView?.let { it.gotoGameView(userArchiveModel.mapId, userArchiveModel.archiveId) }
        }
        dialog.show()
        // The image is set after show(), on the inflated view that was passed to the dialog.
        dlgView.findViewById<ImageView>(R.id.dlg_preview_image).setImageBitmap(bitmap)
    }

    private fun refreshAll() {
        isLoading = true
        // 1. 从模型获取推荐数据，切到主线程更新 recommendBeans
        val recommendDisposable =
            RecommendModel.loadRecommended().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // An empty result keeps the current recommendations, because the list is
                    // cleared only when there is something to replace it with.
                    if (it.size > 0) {
                        recommendBeans.clear()
                        recommendBeans.addAll(it)
                        mView.updateListCallback.invoke()
                    }
                }, Throwable::printStackTrace)


        // 2. 从模型获取本地数据并合并到 localBeans，再切到主线程刷新
        val localDisposable = ModelsModel.loadAssetsAsync()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                // The merge runs inside map after the switch, so it happens on the main thread,
                // where the list is read.
                ModelsModel.mergeNewBeans(localBeans, it)
                // The constant true only gives subscribe a value to receive; the merge itself
                // changes localBeans in place.
                true
            }
            .subscribe({
                mView.updateListCallback.invoke()
                this.isLoading = false
                this.lastLoadTime = System.currentTimeMillis()
            }, { throwable ->
                // 加载失败：记录失败时间并结束加载状态
                throwable.printStackTrace()
                // Resetting to 0 switches refreshIfStale to the 3-minute retry branch based on
                // lastAttemptTime.
                this.lastLoadTime = 0L
                this.lastAttemptTime = System.currentTimeMillis()
                this.isLoading = false
            })

        // 3. 从模型获取主题数据
        val topicsDisposable = TopicsModel.loadTopicsAsync()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                // Topics are replaced on the main thread, where the view reads them.
                topics.update(it)
            }
            .subscribe({
                mView.updateListCallback.invoke()
            }, Throwable::printStackTrace)

        // All three subscriptions go into the shared disposable, so they are released together
        // with the presenter's other work.
        disposable.add(localDisposable)
        disposable.add(topicsDisposable)
        disposable.add(recommendDisposable)
    }


    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // The check runs on every resume, so returning to the screen is what triggers reloads.
        refreshIfStale()
        if (App.inst.isPrivacyFlag) {
            val mainView = mView.mainContractView
            mainView?.isFinishOneWork()
        }
    }

    /**
     * These lists are created once and then cleared, merged or updated in place, so the view must
     * keep the same instances to see later loads.
     */
    val recommendBeans: MutableList<MaterialBean> = ConstantLocal.createSpecialMaterials()
    val topics: MutableList<TopicEntity> = TopicsLocal.createTopics()
    val localBeans: MutableList<MaterialBean> = ConstantLocal.createMaterials()
}
