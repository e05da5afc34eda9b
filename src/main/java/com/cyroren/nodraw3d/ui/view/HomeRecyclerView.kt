/*
 * A home-screen grid list that builds a HomeRecyclerAdapter from the item, recommend and topic
 * lists and, when isLxEnabled is false, wraps it in a native-ad adapter. An item click runs
 * TypeResolver on the io scheduler, then calls selectJmpListener on the main thread with the
 * resolved info and a cached bitmap. The disposables container is passed to the adapter and
 * cleared on detach or by clearDisposables. The dateStamp holds today as a yyyymmdd number; it is
 * shared with the adapter and refreshed on each attach. Saved state nests the adapter's layout
 * state beside the list's own in one Bundle.
 */
package com.cyroren.nodraw3d.ui.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Parcelable
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import com.cyroren.nodraw3d.App
import com.cyroren.nodraw3d.adapter.HomeRecyclerAdapter
import com.cyroren.nodraw3d.bean.ItemClickInfo
import com.cyroren.nodraw3d.bean.MaterialBean
import com.cyroren.nodraw3d.bean.TopicEntity
import com.cyroren.nodraw3d.archive.ArchiveKeys
import com.ixtafen.nativead.NativeAdWrapAdapter
import com.no.draw.color.by.number.R
import io.reactivex.rxjava3.disposables.CompositeDisposable
import me.solvino.common.util.cache.ImageCache
import java.util.Calendar
import java.util.concurrent.atomic.AtomicInteger

@SuppressLint("ViewConstructor")
class HomeRecyclerView(
    context: Context, cache: ImageCache,
    beans: MutableList<MaterialBean>,
    recommend: MutableList<MaterialBean>,
    topic: MutableList<TopicEntity>
) : GridRecyclerView(context, null) {
    private val disposables = CompositeDisposable()
    /**
     * Today's date from getTime, held as one integer. It is reset in onAttachedToWindow, so a view
     * kept past midnight picks up the new day when it is attached again.
     */
    private val dateStamp = AtomicInteger(getTime())
    private val activity: Activity = context as Activity
    /**
     * Set once the ad adapter reports a loaded ad, and never set back to false in this class.
     */
    private var adLoaded = false
    val curAdapter: HomeRecyclerAdapter =
        HomeRecyclerAdapter(beans, recommend, topic, dateStamp, cache, disposables, activity)

    init {
        mgr.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Positions 0 and 1 fill a whole row of grid columns, and every later position
                // takes one column.
                return if (position <= 1) grid else 1
            }
        }
        // Ads are used only when isLxEnabled is false. Ad rows get an interval of 5 and the same
        // layout params as grid items, so they fit the grid.
        val adAdapter: RecyclerView.Adapter<*> =
            if (!App.inst.isLxEnabled) {
                val ad = NativeAdWrapAdapter.Builder(activity, curAdapter, R.layout.item_ad_layout)
                ad.setInterval(5)
                ad.setLayoutParams(curAdapter.getItemLayoutParams(grid))
                val adapter = ad.build()
                adapter.setAdEnabled(true)
                adapter
            } else {
                curAdapter
            }
        adapter = adAdapter

        // The second click argument is ignored. TypeResolver may read and write the database, so
        // it runs off the main thread. The bitmap is looked up at delivery time and may be null.
        // Any error shows a short failure toast.
        curAdapter.onItemClickListener = { bean, _ ->
            disposables.add(
                Observable.just<Boolean>(App.inst.isLxEnabled)
                    .map(TypeResolver(bean))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<ItemClickInfo> { info -> selectJmpListener(bean, info, cache.getBitmap(ArchiveKeys.cacheKey(bean))) },
                        Consumer<Throwable> { t ->
                            Toast.makeText(context, "启动失败", Toast.LENGTH_SHORT).show()
                            t.printStackTrace()
                        })
            )
        }

        setPadding(0, 0, 0, 0)
    }

    var selectJmpListener: (MaterialBean, ItemClickInfo, Bitmap?) -> Unit = { _, _, _ -> }

    /**
     * clear() cancels pending work but keeps the container usable, so later clicks can still add
     * to it.
     */
    fun clearDisposables() {
        disposables.clear()
    }

    private fun getTime(): Int {
        val time = Calendar.getInstance()
        // MONTH is zero-based, hence the +1. For month index 2 and day 5, the result ends in 0305.
        return time.get(Calendar.YEAR) * 10000 + (time.get(Calendar.MONTH) + 1) * 100 + time.get(
            Calendar.DAY_OF_MONTH
        )
    }

    fun isAdLoaded(): Boolean {
        return adLoaded
    }

    /**
     * Polls the ad adapter only until it first reports a load, then keeps that true. Does nothing
     * when isLxEnabled is true or when no ad wrapper is set.
     */
    fun updateAdLoaded() {
        val adapter = adapter
        if (!App.inst.isLxEnabled && adapter is NativeAdWrapAdapter) {
            if (!adLoaded) {
                adLoaded = adapter.checkAdLoaded()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        dateStamp.set(getTime())
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels in-flight click lookups, so selectJmpListener is not called after the view has
        // left the window.
        disposables.clear()
    }

    /**
     * Unpacks the Bundle written by onSaveInstanceState: the child key goes to the adapter and the
     * parent key to RecyclerView. Any other state is passed through unchanged.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is Bundle) {
            curAdapter.setSavedLayoutState(state.getParcelable("CHILD_TOPIC_RV"))
            super.onRestoreInstanceState(state.getParcelable("PARENT_HOME_RV"))
        } else
            super.onRestoreInstanceState(state)
    }

    /**
     * These keys must match the ones read in onRestoreInstanceState.
     */
    override fun onSaveInstanceState(): Parcelable {
        return Bundle().apply {
            putParcelable("PARENT_HOME_RV", super.onSaveInstanceState())
            putParcelable("CHILD_TOPIC_RV", curAdapter.getSavedLayoutState())
        }
    }
}
