/*
 * Sets up a topic screen and feeds it data. onCreateView reads the entity from the view and builds
 * an adapter whose item clicks are turned into a state code and sent to one click proxy. It then
 * sets the theme color and titles and loads the top image on an IO thread, showing it on the main
 * thread. Subscriptions go into the presenter's disposable. onDestroy runs the base cleanup before
 * App.inst.release().
 */
package com.cyroren.nodraw3d.presenter

import android.content.Context
import android.graphics.Color
import com.cyroren.nodraw3d.App
import com.cyroren.nodraw3d.adapter.TopicRecyclerAdapter
import com.cyroren.nodraw3d.bean.ItemClickInfo
import com.cyroren.nodraw3d.contract.TopicView
import com.cyroren.nodraw3d.ui.action.OnItemClickProxy
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import me.solvino.common.base.mvp.BasePresenter
import me.solvino.common.util.cache.ImageCache

class TopicPresenterImpl(context: Context, view: TopicView) :
    BasePresenter<TopicView, Any>() {

    init {
        mContext = context
        mView = view
    }

    /**
     * Falls back to white when parsing throws, such as for an empty or malformed string, so
     * setThemeColor always gets a value.
     */
    private fun parseColorOrDefault(color: String): Int {
        var result = Color.WHITE
        try {
            result = Color.parseColor(color)
        } catch (e: Exception) {
        }
        return result
    }

    override fun onResume() {
    }

    override fun onDestroy() {
        super.onDestroy()
        App.inst.release()
    }

    fun onCreateView() {
        // Without an entity nothing is wired and the view gets no adapter.
        val topicEntity = mView.getEntity() ?: return
        val imageCache = ImageCache()
        // One proxy for all clicks, so its 300 ms throttle sees the previous click.
        val clickProxy = OnItemClickProxy(mContext, mView.getContractView())
        val adapter = TopicRecyclerAdapter(
            topicEntity,
            imageCache,
            disposable
        ) { item, _, isFinished, bitmap ->
            // Item state handed to the click handler: archived, finished, unlocked or by tag
            val type = when {
                // Branch order decides the code: an archived item that is also finished gives 1,
                // and with isLxEnabled the tag is ignored, so tag 3 gives 2, not 4.
                item.archive > 0 -> 1
                isFinished -> 5
                App.inst.isLxEnabled -> 2
                else -> {
                    when (item.tag) {
                        0 -> 2
                        2 -> 3
                        3 -> 4
                        else -> 0
                    }
                }
            }
            clickProxy
                .itemClickListener(item, ItemClickInfo().apply { state = type.toByte() }, bitmap)
        }
        mView.setAdapter(adapter)
        mView.setThemeColor(parseColorOrDefault(topicEntity.data.color))
        // Errors are only printed, so a failed load leaves the top image unshown.
        disposable.add(
            topicEntity.load()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({
                    mView.showTopImage(it)
                }) { it.printStackTrace() })
        mView.showTitles(topicEntity.data.title, topicEntity.data.subTitle)
        // The hook is set only when getContractView() returns non-null.
        mView.getContractView()?.proxyRefresh = { adapter.refresh() }
    }
}
