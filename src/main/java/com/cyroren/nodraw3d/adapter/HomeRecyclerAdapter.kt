/*
 * Turns a list of material beans into a grid feed whose first two rows are nested horizontal
 * carousels: a topics banner at position 0 and a recommend row at position 1, with grid items from
 * position 2 onward. Preview bitmaps come from the shared memory cache, or on a miss or stale
 * preview they load on the io scheduler, are cached and applied on the main thread. A result is
 * applied only if the holder is still bound to the same bean. Each holder keeps a loaded flag so
 * clicks are ignored until its image is shown. The banner's scroll state is saved when its holder
 * is recycled and restored when it is bound again.
 */
package com.cyroren.nodraw3d.adapter

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.cyroren.nodraw3d.App
import com.cyroren.nodraw3d.R
import com.cyroren.nodraw3d.bean.MaterialBean
import com.cyroren.nodraw3d.bean.TopicEntity
import com.cyroren.nodraw3d.archive.ArchiveKeys
import com.cyroren.nodraw3d.ui.view.GridRecyclerView
import com.ixtafen.nativead.NativeAdWrapAdapter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import me.solvino.common.util.DensityUtils
import me.solvino.common.util.cache.ImageCache
import java.util.concurrent.atomic.AtomicInteger

class HomeRecyclerAdapter(
    mBeans: MutableList<MaterialBean>,
    mRecommend: MutableList<MaterialBean>,
    mTopics: MutableList<TopicEntity>,
    curTime: AtomicInteger,
    memCache: ImageCache,
    mDisposable: CompositeDisposable,
    mAct: Activity,
) :
    RecyclerView.Adapter<HomeRecyclerAdapter.InnerHolder>() {


    /**
     * The lists are kept by reference, not copied, so the caller's later edits show after a notify
     * call; getItemCount and both inner adapters read them live.
     */
    private val beans = mBeans
    private val recommendBeans = mRecommend
    private val topics = mTopics
    private val memCache = memCache
    private val disposables = mDisposable
    private val activity = mAct
    /**
     * 8dp in pixels, shared by grid item sizing, the grid decoration and the recommend row
     * decoration.
     */
    private var spacing: Int = DensityUtils.dp2px(8f)
    /**
     * Both grid holders and recommend holders call this, and only after their image has been
     * applied.
     */
    var onItemClickListener: (bean: MaterialBean, view: ImageView) -> Unit =
        { _, _ ->
        }
    /**
     * Read once when each TopicsHolder is built, so assigning a new lambda later does not reach
     * banners already created.
     */
    var onTopicItemClickListener: (topic: TopicEntity) -> Unit = {}

    /**
     * While a banner holder is bound, layoutManager holds its live manager; otherwise savedState
     * holds the last snapshot.
     */
    private var savedState: Parcelable? = null
    private var layoutManager: RecyclerView.LayoutManager? = null

    /**
     * Two extra rows for the banner and the recommend row, so an empty bean list still yields 2
     * items.
     */
    override fun getItemCount() = beans.size + 2

    override fun onBindViewHolder(holder: InnerHolder, position: Int) {
        when (holder) {
            is TopicsHolder -> {
                // Restores before layoutManager is reassigned, so getSavedLayoutState still
                // returns a previous live manager's state or the snapshot; the manager is always
                // set in TopicsHolder's init, so the !! holds.
                holder.recyclerView.layoutManager!!.onRestoreInstanceState(getSavedLayoutState())
                layoutManager = holder.recyclerView.layoutManager
                holder.bannerAdapter.notifyDataSetChanged()
            }
            is RecommendHolder -> {
                holder.recyclerView.adapter?.notifyDataSetChanged()
            }
            is ListHolder -> {
                // Grid positions are offset by the two header rows: position 2 maps to beans[0].
                val bean = beans[position - 2]

                // Checked before bindBean overwrites the bean; true when the same bean is bound
                // again, which lets loadListBitmap keep the bitmap already on screen.
                val isSameBitmap = holder.isBoundTo(bean)
                holder.bindBean(bean)
                val bitmap = memCache.get(ArchiveKeys.previewCacheKey(bean)) as Bitmap?

                if(position <= 5){
                    // Only positions 2 to 5, the first four beans, show the new tag.
                    holder.newTagView.setImageResource(com.no.draw.color.by.number.R.drawable.tag_new)
                    holder.newTagView.visibility = View.VISIBLE
                }else{
                    holder.newTagView.visibility = View.GONE
                }
                updateTag(bean, holder)
                loadListBitmap(bitmap, holder, bean, isSameBitmap)
            }
        }
    }

    /**
     * Returns the live banner state while a manager is tracked, else the stored snapshot, which is
     * null until something sets it.
     */
    fun getSavedLayoutState(): Parcelable? {
        val manager = layoutManager ?: return savedState
        return manager.onSaveInstanceState()
    }

    /**
     * Has effect only while no banner manager is tracked; while one is, getSavedLayoutState
     * ignores this value.
     */
    fun setSavedLayoutState(state: Parcelable?) {
        savedState = state
    }

    override fun onAttachedToRecyclerView(rv: RecyclerView) {
        super.onAttachedToRecyclerView(rv)
        // The cast needs the host to be a GridRecyclerView, or it throws ClassCastException.
        rv.addItemDecoration(SpaceItemDecoration((rv as GridRecyclerView).grid, spacing))
    }

    fun getItemLayoutParams(grid: Int): RecyclerView.LayoutParams {
        // Example: screen 1080px, spacing 24px gives width 1032; with grid 3, 1032 / 3 - 24 = 320,
        // so items are 320 by 320.
        val width = DensityUtils.getScreenWidth() - spacing * 2
        val size = width / grid - spacing
        return RecyclerView.LayoutParams(size, size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InnerHolder {
        return when (viewType) {
            0 -> LayoutInflater.from(parent.context)
                .inflate(com.no.draw.color.by.number.R.layout.item_topics_recycler, parent, false)
                .let {
                    // Banner width is the parent's inner width, without its padding.
                    val width = parent.width - parent.paddingLeft - parent.paddingRight
                    TopicsHolder(it, width)
                }
            1 -> {
                LayoutInflater.from(parent.context).inflate(
                    com.no.draw.color.by.number.R.layout.item_home_view_holer, parent, false
                ).let {
                    val holder = ListHolder(it)
                    val lp = it.layoutParams as RecyclerView.LayoutParams
                    // Same formula as getItemLayoutParams, but using the parent's width instead of
                    // the screen width.
                    val width = parent.width - spacing * 2
                    val size = width / (parent as GridRecyclerView).grid - spacing
                    lp.height = size
                    lp.width = size
                    it.layoutParams = lp
                    holder
                }
            }
            2 -> LayoutInflater.from(parent.context)
                .inflate(com.no.draw.color.by.number.R.layout.item_recommend_recycler, parent, false).let {
                    RecommendHolder(it)
                }
            else -> throw UnsupportedOperationException("ViewType is Unknown!")
        }
    }

    override fun onViewRecycled(holder: InnerHolder) {
        super.onViewRecycled(holder)
        if (holder is TopicsHolder) {
            // Drops the live reference and stores a snapshot, so getSavedLayoutState falls back to
            // savedState until the banner is bound again.
            layoutManager = null
            savedState = holder.recyclerView.layoutManager?.onSaveInstanceState()
        }
    }

    // Position 0 is the topics banner, position 1 the recommend row, the rest are list items.
    override fun getItemViewType(position: Int): Int =
        when (position) {
            0 -> {
                0
            }
            1 -> {
                // The recommend row uses type 2 although it sits at position 1; onCreateViewHolder
                // uses the same numbers.
                2
            }
            else -> 1
        }

    private fun updateTag(bean: MaterialBean, holder: ListHolder) {
        // INVISIBLE keeps the tag's space in the layout. Tag values other than 0, 2 and 3 leave
        // visibility as the previous bind left it.
        if (App.inst.isLxEnabled || bean.archive > 0) {
            holder.vipTagView.visibility = View.INVISIBLE
        } else {
            when (bean.tag) {
                0 -> holder.vipTagView.visibility = View.GONE
                2 -> {
                    holder.vipTagView.setImageResource(com.no.draw.color.by.number.R.drawable.tag_vip_heart)
                    holder.vipTagView.visibility = View.VISIBLE
                }
                3 -> {
                    holder.vipTagView.setImageResource(com.no.draw.color.by.number.R.drawable.tag_unlock)
                    holder.vipTagView.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Loads on a cache miss or a stale preview, otherwise reuses the cached bitmap; either way the
     * holder is marked loaded only once its image is set.
     */
    private fun loadListBitmap(
        bitmap: Bitmap?,
        holder: ListHolder,
        bean: MaterialBean,
        alreadyBound: Boolean,
    ) {
        if (bitmap == null || ArchiveKeys.isPreviewStale(bean)) {
            // Cleared first so a recycled holder does not show the previous bean's picture while
            // loading.
            holder.imageView.setImageBitmap(null)
            // Added to the shared composite, so disposing it cancels pending loads.
            disposables.add(ArchiveKeys.preview(bean, App.inst.loader)
                .map {
                    val b = it as Bitmap
                    // Caching runs inside map on the io thread, before the result reaches the main
                    // thread.
                    memCache.put(ArchiveKeys.previewCacheKey(bean), b)
                    b
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The holder may have been rebound to another bean while loading; a stale
                    // result is dropped.
                    if (holder.isBoundTo(bean)) {
                        holder.imageView.setImageBitmap(it)
                        // Once the preview loads, beans with archive > 0 hide the vip tag, as
                        // updateTag does.
                        if(bean.archive > 0)
                            holder.vipTagView.visibility = View.INVISIBLE

                        holder.markLoaded()
                    }
                }) {
                    // On error the holder stays unloaded, so its clicks stay ignored.
                    Log.e("Bitmap Error", "Load Bitmap Error..")
                    it.printStackTrace()
                })
        } else {
            // alreadyBound means this view already shows this bean's image, so it is not set
            // again.
            if (!alreadyBound)
                holder.imageView.setImageBitmap(bitmap)
            holder.markLoaded()
        }
    }

    /**
     * Same flow as loadListBitmap for recommend holders, without tag handling.
     */
    private fun loadRecommendBitmap(
        bitmap: Bitmap?,
        holder: RecommendRecyclerAdapter.InnerHolder,
        bean: MaterialBean,
        alreadyBound: Boolean,
    ) {
        if (bitmap == null || ArchiveKeys.isPreviewStale(bean)) {
            holder.imageView.setImageBitmap(null)
            disposables.add(ArchiveKeys.preview(bean, App.inst.loader)
                .map {
                    val b = it as Bitmap
                    memCache.put(ArchiveKeys.previewCacheKey(bean), b)
                    b
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (holder.isBoundTo(bean)) {
                        holder.imageView.setImageBitmap(it)
                        holder.markLoaded()
                    }
                }) {
                    Log.e("Bitmap Error", "Load Bitmap Error..")
                    it.printStackTrace()
                })
        } else {
            if (!alreadyBound)
                holder.imageView.setImageBitmap(bitmap)
            holder.markLoaded()
        }
    }


    /**
     * Common base type so onCreateViewHolder can return any of the three row holders.
     */
    open inner class InnerHolder(v: View) : RecyclerView.ViewHolder(v)

    inner class ListHolder(v: View) : InnerHolder(v) {


        /**
         * Gates clicks: false from bindBean until markLoaded.
         */
        private var loaded = false
        private var bean: MaterialBean? = null

        val imageView: ImageView = v.findViewById<AppCompatImageView>(R.id.itemHomeImg)
        val newTagView: ImageView = v.findViewById<AppCompatImageView>(R.id.itemNewTag)
        val vipTagView: ImageView = v.findViewById<AppCompatImageView>(R.id.itemVipTag)

        init {
            imageView.setOnClickListener {
                if (loaded)
                    bean?.let {
                        onItemClickListener(it, imageView)
                    }
            }
        }

        /**
         * Compares with MaterialBean's equals, so equal beans count as the same binding.
         */
        fun isBoundTo(bean: MaterialBean) = bean == this.bean

        fun markLoaded() {
            loaded = true
        }

        /**
         * Resets loaded so taps are ignored until the new bean's image is applied.
         */
        fun bindBean(bean: MaterialBean) {
            loaded = false
            this.bean = bean
        }
    }

    inner class RecommendHolder(v: View) : InnerHolder(v) {
        val recyclerView: RecyclerView = v.findViewById<RecyclerView>(R.id.reRecycler)

        init {
            // Each recommend row gets its own inner adapter reading recommendBeans; binding the
            // row only notifies it.
            recyclerView.layoutManager = LinearLayoutManager(v.context, RecyclerView.HORIZONTAL, false)
            recyclerView.adapter = RecommendRecyclerAdapter()
        }
    }

    /**
     * Recommend holders use the same bind, load and click-gating rules as ListHolder.
     */
    inner class RecommendRecyclerAdapter :
        RecyclerView.Adapter<RecommendRecyclerAdapter.InnerHolder>() {

        override fun onBindViewHolder(holder: RecommendRecyclerAdapter.InnerHolder, position: Int) {
            val bean = recommendBeans[position]

            val isSameBitmap = holder.isBoundTo(bean)
            holder.bindBean(bean)
            val bitmap = memCache.get(ArchiveKeys.previewCacheKey(bean)) as Bitmap?

            loadRecommendBitmap(bitmap, holder, bean, isSameBitmap)
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): RecommendRecyclerAdapter.InnerHolder {
            return LayoutInflater.from(parent.context)
                .inflate(com.no.draw.color.by.number.R.layout.item_recommend_view_holer, parent, false).let {
                    InnerHolder(it)
                }
        }

        override fun getItemCount(): Int {
            return recommendBeans.size
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            // Adds the spacing decoration to the horizontal recommend list.
            recyclerView.addItemDecoration(SpaceItem(spacing))
        }

        inner class InnerHolder(v: View) : RecyclerView.ViewHolder(v) {


            private var loaded = false
            private var bean: MaterialBean? = null

            val imageView: ImageView = v.findViewById<AppCompatImageView>(R.id.itemMainImage)

            init {
                imageView.setOnClickListener {
                    if (loaded)
                        bean?.let {
                            onItemClickListener(it, imageView)
                        }
                }
            }

            fun isBoundTo(bean: MaterialBean) = bean == this.bean

            fun markLoaded() {
                loaded = true
            }

            fun bindBean(bean: MaterialBean) {
                loaded = false
                this.bean = bean
            }
        }

        inner class SpaceItem(private val spacing: Int) :
            RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State,
            ) {
                // First item gets 1.5x spacing on the left and the last 1.5x on the right; others
                // get 0.5x on each side. With spacing 24: outer edges 36, inner sides 12, so
                // neighbours sit 24 apart. A single item gets 36 on both sides.
                val i = parent.getChildAdapterPosition(view)
                if (i == 0) {
                    outRect.left = (spacing * 1.5f).toInt()
                } else {
                    outRect.left = (spacing * 0.5f).toInt()
                }
                if (i == parent.adapter!!.itemCount - 1) {
                    outRect.right = (spacing * 1.5f).toInt()
                } else {
                    outRect.right = (spacing * 0.5f).toInt()
                }
            }
        }
    }

    /**
     * Builds the banner carousel once per holder, sized to the given width.
     */
    inner class TopicsHolder(v: View, width: Int) : InnerHolder(v) {


        val recyclerView: RecyclerView = v.findViewById<RecyclerView>(R.id.mTopicsRecycler)
        val bannerAdapter = TopicsBannerAdapter(width, memCache, disposables)

        init {
            recyclerView.layoutParams.apply {
                this.width = width
                // 16:9 on normal screens, 2:1 on wide ones; width 1000 gives height 562 or 500.
                height = if (!DensityUtils.isWideScreen())
                    (width / 16.0f * 9.0f).toInt()
                else width / 2
                recyclerView.layoutParams = this
            }
            recyclerView.addItemDecoration(TopicsBannerAdapter.SpaceItemDecoration(DensityUtils.dp2px(11f)))
            recyclerView.layoutManager = LinearLayoutManager(v.context, RecyclerView.HORIZONTAL, false)
            bannerAdapter.mTopics = topics
            bannerAdapter.onClickListener = this@HomeRecyclerAdapter.onTopicItemClickListener
            // With isLxEnabled the banner adapter is used directly; otherwise it is wrapped in a
            // native ad adapter that uses the banner's layout params.
            recyclerView.adapter = if (App.inst.isLxEnabled) {
                bannerAdapter
            } else {
                NativeAdWrapAdapter.Builder(activity, bannerAdapter, com.no.draw.color.by.number.R.layout.item_topic_banner_ad).apply {
                    setBanner()
                    setLayoutParams(bannerAdapter.createLayoutParams())
                }.build()
            }
            // Snaps the horizontal scroll to one banner page at a time.
            PagerSnapHelper().attachToRecyclerView(recyclerView)
        }
    }

    /**
     * Offsets grid items only; columns are derived from the raw adapter position, header rows
     * included.
     */
    class SpaceItemDecoration(private val columns : Int, private val spacing: Int) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect, view: View, parent: RecyclerView,
            state: RecyclerView.State,
        ) {
            val position = parent.getChildAdapterPosition(view)
            // Positions 0 and 1 are the header rows and get no offsets.
            if(position <= 1)
                return
            // Example with spacing 24 and columns 2: position 2 is column 0, so left 36 and right
            // 12; position 3 is column 1, so left 12 and right 36.
            val column = position % columns
            val half = spacing shr 1
            outRect.left = half
            outRect.right = half
            when (column) {
                0 -> {
                    if(columns == 2)
                        outRect.left = (spacing * 1.5f).toInt()
                    else
                        outRect.left = spacing
                }
                1 -> {
                    outRect.right = (spacing * 1.5f).toInt()
                }
                else -> {
                    outRect.left = (spacing * 1.5f).toInt()
                }
            }
            // Spacing 24 gives a bottom gap of 21.
            outRect.bottom = (spacing * 0.9f).toInt()
        }

    }

}
