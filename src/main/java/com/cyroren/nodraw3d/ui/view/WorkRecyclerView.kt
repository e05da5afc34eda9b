/*
 * Shows the user's archive records in a grid, loading them from UserService on a background thread
 * each time the view is attached to a window and displaying them through a WorkRecyclerAdapter.
 * The items list is shared by reference with the adapter, so replaceItems changes what the adapter
 * reads. The adapter is set on the view at most once, after the first non-empty restore or the
 * first successful load. Item clicks are forwarded to selectJmpListener. Detaching cancels pending
 * loads, and the list travels through a Bundle when instance state is saved and restored.
 */
package com.cyroren.nodraw3d.ui.view

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import com.cyroren.nodraw3d.adapter.WorkRecyclerAdapter
import com.cyroren.nodraw3d.model.database.UserArchiveModel
import com.cyroren.nodraw3d.model.database.UserService
import io.reactivex.rxjava3.disposables.CompositeDisposable
import me.solvino.common.util.cache.ImageCache
import java.util.Calendar
import java.util.concurrent.atomic.AtomicInteger

@android.annotation.SuppressLint("ViewConstructor")
class WorkRecyclerView(mContext: Context, mCache: ImageCache) : GridRecyclerView(mContext, null) {

    private val lastAttachedDate = AtomicInteger(getTime())
    private val disposables = CompositeDisposable()

    @Volatile
    private var adapterAttached: Boolean = false
    /**
     * The adapter is given this same list object. It is changed in place rather than replaced, so
     * the adapter sees the new contents once it is notified.
     */
    private val items: MutableList<UserArchiveModel> = ArrayList()
    private val adapter: WorkRecyclerAdapter = WorkRecyclerAdapter(items, mCache, disposables)
    /**
     * Gets the clicked record and the callback the adapter supplies. The default does nothing.
     */
    var selectJmpListener: (UserArchiveModel, () -> Unit) -> Unit = { _, _ -> }

    /**
     * Locks on the view so that one clear-and-add cannot interleave with another replace.
     */
    @Synchronized
    private fun replaceItems(list: List<UserArchiveModel>) {
        items.clear()
        items.addAll(list)
    }

    private fun attachAdapter() {
        // This guard keeps setAdapter to a single call, whether restore or load gets here first.
        if (adapterAttached) return
        setAdapter(adapter)
        adapterAttached = true
    }

    init {
        // The lambda reads selectJmpListener at click time, so a listener assigned after
        // construction still takes effect.
        adapter.onItemClickListener = { resInfo, _, call ->
            selectJmpListener(resInfo, call)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The load runs off the main thread; the list is replaced, and the adapter attached and
        // refreshed, only in the main-thread success callback, so the list is never swapped under
        // a bound adapter from another thread.
        disposables.add(Observable.fromCallable {
            UserService.selectAllSync()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list ->
                    replaceItems(list)
                    attachAdapter()
                    adapter.notifyDataSetChanged()
                }, Throwable::printStackTrace))
        lastAttachedDate.set(getTime())
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // clear, unlike dispose, leaves the container usable, so a later reattach can add a new
        // load.
        disposables.clear()
    }

    override fun onRestoreInstanceState(parcelable: Parcelable?) {
        if (null != parcelable && parcelable is Bundle) {
            val list = parcelable.getParcelableArrayList<UserArchiveModel>("bean")
            // A missing or empty list leaves the current items and adapter state unchanged.
            if (list != null && list.size > 0) {
                replaceItems(list)
                attachAdapter()
            }
            // The parent view's state was nested under "super" and is unwrapped before it is
            // passed up.
            super.onRestoreInstanceState(parcelable.getParcelable("super"))
        } else {
            super.onRestoreInstanceState(parcelable)
        }
    }

    override fun onSaveInstanceState(): Parcelable {
        val bundle = Bundle()
        bundle.putParcelable("super", super.onSaveInstanceState())
        items.let {
            // items is built as an ArrayList, so this check passes; it is needed because
            // putParcelableArrayList takes an ArrayList.
            if (it is ArrayList) {
                bundle.putParcelableArrayList("bean", it)
            }
        }
        return bundle
    }

    private fun getTime(): Int {
        val now = Calendar.getInstance()
        // Calendar.MONTH is zero-based, hence the +1. For example, month index 2 and day 7
        // contribute 307 after year*10000.
        return now[Calendar.YEAR] * 10000 + (now[Calendar.MONTH] + 1) * 100 + now[Calendar.DATE]
    }

}
