/*
 * Feeds a grid RecyclerView with saved works. It shows a blank placeholder image when the list is
 * empty and otherwise one square tile per model. Binding first checks the shared memory cache for
 * a preview bitmap; if there is none, or the model reports it out of date, a preview is loaded on
 * the io scheduler, set on the main thread only if the holder still shows that model, and then
 * cached. A tile accepts clicks only once its preview is showing, and the click callback gets a
 * function that removes that item. Attaching to the view sets the spacing that tile sizing in
 * onCreateViewHolder depends on.
 */
package com.cyroren.nodraw3d.adapter

import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.cyroren.nodraw3d.R.id
import com.cyroren.nodraw3d.loader.previewBitmap
import com.cyroren.nodraw3d.model.database.UserArchiveModel
import com.cyroren.nodraw3d.model.database.checkPreviewOutOfDate
import com.cyroren.nodraw3d.model.database.getCacheTag
import com.cyroren.nodraw3d.ui.view.GridRecyclerView
import com.no.draw.color.by.number.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import me.solvino.common.util.DensityUtils
import me.solvino.common.util.cache.ImageCache

class WorkRecyclerAdapter(
    private val beans: MutableList<UserArchiveModel>,
    private val memCache: ImageCache,
    private val disposables: CompositeDisposable
) : RecyclerView.Adapter<WorkRecyclerAdapter.InnerHolder>() {
    /**
     * Pixel gap between tiles; it stays zero until onAttachedToRecyclerView runs, so tiles created
     * before that get no spacing taken off.
     */
    private var spacing = 0
    /**
     * The third argument, when invoked, removes the clicked item from beans and notifies the
     * adapter.
     */
    var onItemClickListener: (UserArchiveModel, ImageView, notify: () -> Unit) -> Unit =
        { _, _, _ -> }

    init {
        try {
            // setHasStableIds throws if the adapter already has observers; the empty catch lets
            // construction go on in that case.
            setHasStableIds(true)
        } catch (e: Exception) {
        }
    }

    override fun getItemId(position: Int): Long {
        // IDs are positions, so after a removal each later item takes over the ID of the item
        // before it.
        return position.toLong()
    }

    private fun loadPreview(bitmap: Bitmap?, holder: NormalHolder, bean: UserArchiveModel, reload: Boolean) {
        // When reload is false the view already shows this model's bitmap, so it is not set again.
        if (bitmap != null && !bean.checkPreviewOutOfDate()) {
            if (reload) holder.image.setImageBitmap(bitmap)
            holder.markReady()
            return
        }
        // The subscription is added to the shared CompositeDisposable so its owner can cancel
        // pending loads.
        disposables.add(bean.previewBitmap()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Holders are recycled, so a result for a model the holder no longer shows is not
                // displayed, though it is still cached.
                if (holder.isBoundTo(bean)) {
                    holder.image.setImageBitmap(it)
                    holder.markReady()
                }
                memCache.put(bean.getCacheTag(), it)
            }, ErrorLogger))
    }

    override fun onBindViewHolder(holder: InnerHolder, position: Int) {
        when (holder) {
            is EmptyHolder -> {
            }

            is NormalHolder -> {
                if (beans.size > position && position >= 0) {
                    val bean = beans[position]
                    // Must run before bind, which replaces the model this compares against.
                    val reload = holder.needsReload(bean)
                    holder.bind(bean, position)
                    val bitmap = memCache[bean.getCacheTag()] as Bitmap?
                    loadPreview(bitmap, holder, bean, reload)
                }
            }

            else -> {
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InnerHolder {
        return when (viewType) {
            0 -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_work_view_holer, parent, false)
                val holder = NormalHolder(view)
                val params = view.layoutParams as RecyclerView.LayoutParams
                // Example: parent 1080 wide with 24 padding each side, grid 3 and spacing 24 gives
                // (1080-48)/3 = 344, a 320 tile, 12 side margins and 8 top and bottom.
                val size = (parent.width - parent.paddingLeft - parent.paddingRight) / (parent as GridRecyclerView).grid
                params.width = size - spacing
                params.height = size - spacing
                params.setMargins(spacing / 2, spacing / 3, spacing / 2, spacing / 3)
                view.layoutParams = params
                holder
            }

            1 -> {
                val imageView = ImageView(parent.context)
                // A height of -1 is MATCH_PARENT, so the placeholder fills the list.
                val params = RecyclerView.LayoutParams(parent.width, -1)
                imageView.layoutParams = params
                EmptyHolder(imageView)
            }
            else -> InnerHolder(View(parent.context))
        }
    }

    /**
     * An empty list still reports one item, which getItemViewType maps to the placeholder type 1.
     */
    override fun getItemCount(): Int = if (beans.size == 0) 1 else beans.size

    override fun getItemViewType(position: Int): Int = if (beans.size == 0) 1 else 0

    override fun onAttachedToRecyclerView(rv: RecyclerView) {
        super.onAttachedToRecyclerView(rv)
        spacing = DensityUtils.dpToPx(8f)
        rv.addItemDecoration(SpaceItemDecoration((rv as GridRecyclerView).grid, spacing))
        // This side padding is subtracted again when tile width is computed.
        rv.setPadding(spacing, 0, spacing, 0)
    }

    open inner class InnerHolder(v: View) : RecyclerView.ViewHolder(v) {

    }

    inner class EmptyHolder(v: ImageView) : InnerHolder(v) {
        init {
            v.setImageResource(R.drawable.img_mywork_blank)
            v.scaleType = ImageView.ScaleType.CENTER
        }
    }

    inner class NormalHolder(v: View) : InnerHolder(v) {
        private var model: UserArchiveModel? = null
        private var ready = false
        val image: ImageView = v.findViewById<AppCompatImageView>(id.itemHomeImg)
        private var lastClickTime = 0L         // 上次点击时间
        private val clickInterval = 300L
        private var position = -1

        init {
            image.setOnClickListener {
                val bean = model
                // Clicks are ignored until markReady has run for the current model.
                if (!ready || bean == null) return@setOnClickListener
                val now = System.currentTimeMillis()
                if (now - lastClickTime < clickInterval) return@setOnClickListener  // 太快了，忽略
                lastClickTime = now
                onItemClickListener(bean, image) {
                    // position is set by bind and reset to -1 below, so calling the callback again
                    // does nothing.
                    if (position >= 0 && position < itemCount) {
                        beans.removeAt(position)
                        this@WorkRecyclerAdapter.notifyItemRemoved(position)
                        // Rebinding the shifted items refreshes the position each holder stores,
                        // which this removal relies on.
                        this@WorkRecyclerAdapter.notifyItemRangeChanged(position, itemCount)
                        this.position = -1
                    }
                }
            }
        }

        fun isBoundTo(bean: UserArchiveModel): Boolean = bean == model

        fun markReady() {
            ready = true
        }

        /**
         * True when the holder is switching models or its image has no drawable.
         */
        fun needsReload(bean: UserArchiveModel): Boolean = bean != model || image.drawable == null

        fun bind(bean: UserArchiveModel, position: Int) {
            ready = false
            model = bean
            this.position = position
        }
    }

    class SpaceItemDecoration(private val spanCount: Int, private val spacing: Int) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect, view: View, parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view)
            val adapter = parent.adapter ?: return
            // Items in the first row get top spacing.
            if (position < spanCount) { // top edge
                outRect.top = spacing
            } else if (adapter.itemCount <= spanCount + position) { // bottom edge
                // Example: 10 items with spanCount 3 give remainder 1, so only position 9 gets
                // bottom spacing; position 7 passes the outer test but fails 10 <= 8.
                val remainder = adapter.itemCount % spanCount
                val count = if (remainder != 0) remainder else spanCount
                if (adapter.itemCount <= position + count) outRect.bottom = spacing
            }
        }
    }

    companion object {
    }

    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            // A null message is logged as an empty string.
            Log.d("Ad Load Error", e.message ?: "")
            e.printStackTrace()
        }
    }
}
