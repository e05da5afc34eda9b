/*
 * Shows the cards of one topic in a grid. The card list is built once, off the main thread, from
 * the TopicEntity passed in, and each bind then looks up the card's bitmap in the shared
 * ImageCache. A missing, recycled or stale bitmap shows a numbered placeholder in the topic colour
 * while ArchiveKeys.loadBitmap fetches the image. That image is applied only if the holder still
 * holds the same bean, and it is cached either way. Image clicks reach onClick only after a
 * holder's image is bound, and every subscription goes into the caller's CompositeDisposable, so
 * disposing it stops pending loads.
 */
package com.cyroren.nodraw3d.adapter

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.cyroren.nodraw3d.App
import com.cyroren.nodraw3d.archive.ArchiveKeys
import com.cyroren.nodraw3d.bean.MaterialBean
import com.cyroren.nodraw3d.bean.TopicEntity
import com.cyroren.nodraw3d.ui.view.SquareImageView
import com.cyroren.nodraw3d.ui.view.GridRecyclerView
import com.cyroren.nodraw3d.utils.LoadOptions
import com.no.draw.color.by.number.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import me.solvino.common.util.DensityUtils
import me.solvino.common.util.cache.ImageCache

/**
 * 栏目内部的子卡片列表
 */
class TopicRecyclerAdapter(
    entity: TopicEntity,
    private val mCache: ImageCache,
    private val mDisposable: CompositeDisposable,
    private val onClick: (MaterialBean, ImageView, Boolean, Bitmap?) -> Unit
) : RecyclerView.Adapter<TopicRecyclerAdapter.TopicHolder>() {

    /**
     * Filled once by the load in init and empty until then, so the grid shows nothing at first.
     */
    private val items = ArrayList<MaterialBean>()
    private val loadOptions = LoadOptions()
    /**
     * Placeholder background for cards without a bitmap; the parsed subColor replaces it once init
     * finishes, and it is also the fallback when that parse fails.
     */
    @ColorInt
    private var cardColor = 0xFF4C5A79.toInt()
    /**
     * True only when the topic's flag is 1, and cleared on the main thread if readTarFlag also
     * returns true. Example: flag 1 with the preference false keeps it true, so cards with archive
     * <= 0 show the share tag and onClick receives true; flag 1 with the preference true loads the
     * free list and clears it.
     */
    private var shareUnlock: Boolean

    override fun getItemCount(): Int = items.size

    init {
        // Set before subscribing because the callable reads it on the io thread.
        shareUnlock = entity.data.flag == 1
        // Colour parsing and item conversion run on the io thread; the colour, flag and list are
        // applied on the main thread, where the bound views read them, before notifyDataSetChanged.
        Observable.fromCallable { ->
            val color = try {
                // Throws for an empty or unrecognised colour string; the catch keeps the default
                // card colour.
                Color.parseColor(entity.data.subColor)
            } catch (e: Exception) {
                cardColor
            }
            val canShare = shareUnlock && readTarFlag()
            // convertToFree is chosen only when canShare is true, and that same flag later clears
            // shareUnlock.
            Triple(color, canShare, if (canShare) entity.convertToFree() else entity.convert())
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer { (color, canShare, list) ->
            cardColor = color
            if (canShare) shareUnlock = false // 重置状态为自己解锁状态
            items.addAll(list)
            notifyDataSetChanged()
        }, ThrowablePrinter)
            .let { mDisposable.add(it) }
    }

    /**
     * Reads a boolean from the app preferences, false when absent; it is only consulted when the
     * topic flag is 1.
     */
    private fun readTarFlag(): Boolean {
        return App.inst.getPrefs()
            .getBoolean("C_tar_v1_C", false)
    }

    /**
     * 绑定图片到CardView
     *
     * @param srcBm 尝试从缓存中拿出来的图片
     * @param holder Holder
     * @param bean MaterialBean
     */
    private fun bindCard(
        srcBm: Bitmap?,
        holder: TopicHolder,
        bean: MaterialBean,
        position: Int,
    ) {
        // Any of these three cases takes the placeholder-and-load path; only a live, non-stale
        // cached bitmap is shown directly.
        if (srcBm == null || srcBm.isRecycled || ArchiveKeys.isCacheStale(bean)) {
            holder.image.setImageResource(R.drawable.img_item_topic_card)
            holder.numberText.visibility = View.VISIBLE
            // Cards are numbered from 1, so position 0 shows "1".
            holder.numberText.text = (position + 1).toString()
            holder.card.setCardBackgroundColor(cardColor)
            // 异步加载
            ArchiveKeys.loadBitmap(bean, loadOptions)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // The holder may have been recycled for another bean while loading; this check
                    // keeps a late bitmap off the wrong card.
                    if (holder.isSameBean(bean)) {
                        holder.image.setImageBitmap(it)
                        holder.numberText.visibility = View.GONE
                        holder.card.setCardBackgroundColor(Color.WHITE)
                        holder.markBound()
                        updateTagIcon(holder, bean)
                    }
                    // Cached even when the holder has moved on, so the next bind of this bean
                    // takes the direct branch.
                    mCache.put(ArchiveKeys.cacheKey(bean), it)
                }, AdLoadErrorLogger)
                .let {
                    mDisposable.add(it)
                }
        } else {
            // The cached path makes the same view updates as a finished load, including markBound,
            // so clicks are accepted at once.
            holder.image.setImageBitmap(srcBm)
            holder.numberText.visibility = View.GONE
            holder.card.setCardBackgroundColor(Color.WHITE)
            holder.markBound()
            updateTagIcon(holder, bean)
        }
    }

    /**
     * Chooses the corner tag in priority order: items with archive > 0 get none, then the share
     * tag when shareUnlock holds, then none when App.inst.isLxEnabled, and finally a tag chosen by
     * bean.tag.
     */
    private fun updateTagIcon(holder: TopicHolder, bean: MaterialBean) {
        if (bean.archive > 0) {
            holder.vipTag.visibility = View.GONE
            return
        }

        // 如果分享解锁，则并展示Share icon
        if (shareUnlock) {
            holder.vipTag.setImageResource(R.drawable.tag_share_unlock)
            holder.vipTag.visibility = View.VISIBLE
            return
        }

        // VIP 权限
        if (App.inst.isLxEnabled) {
            holder.vipTag.visibility = View.GONE
            return
        }

        // Check tag
        when (bean.tag) {
            // Tag 0 hides the tag, 2 shows the VIP heart and 3 shows the unlock icon; any other
            // value leaves the view as it was.
            0 -> holder.vipTag.visibility = View.GONE
            2 -> {
                holder.vipTag.setImageResource(R.drawable.tag_vip_heart)
                holder.vipTag.visibility = View.VISIBLE
            }
            3 -> {
                holder.vipTag.setImageResource(R.drawable.tag_unlock)
                holder.vipTag.visibility = View.VISIBLE
            }
        }
    }

    /**
     * bind must run before bindCard: it records the bean that isSameBean compares against, and it
     * resets the bound flag so clicks wait for this image.
     */
    override fun onBindViewHolder(holder: TopicHolder, @SuppressLint("RecyclerView") position: Int) {
        val item = items[position]
        holder.bind(item)
        holder.card.tag = item.mapId
        val cacheKey = ArchiveKeys.cacheKey(item)
        val cacheBitmap = mCache.get(cacheKey) as Bitmap?
        bindCard(cacheBitmap, holder, item, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_card_topic, parent, false) as CardView
        // Each column gets the parent's inner width divided by grid. Example: width 1080, no
        // padding and grid 3 give 360 px; if dpToPx(4f) returns 12, the card is 336 px square plus
        // 12 px margins on each side, filling exactly 360 px.
        val wp = parent.width - parent.paddingLeft - parent.paddingRight
        // The parent must be a GridRecyclerView, or this cast throws.
        val grid = (parent as GridRecyclerView).grid
        val size = wp / grid
        (view.layoutParams as RecyclerView.LayoutParams).apply {
            // 4dp border on each side
            val border = DensityUtils.dpToPx(4f)
            height = size - border * 2
            width = size - border * 2
            setMargins(border, border, border, border)
        }
        return TopicHolder(view)
    }

    /**
     * Rebinds every card, re-running the cache lookup and, once each image is bound,
     * updateTagIcon, which re-reads App.inst.isLxEnabled.
     */
    fun refresh() = notifyDataSetChanged()

    /**
     * Holder.
     *
     * @param item CardView.
     */
    inner class TopicHolder(item: View) : RecyclerView.ViewHolder(item) {

        // The inflated root must be a CardView, or this cast throws.
        val card = item as CardView
        val image: ImageView = card.findViewById<SquareImageView>(com.cyroren.nodraw3d.R.id.mItemTopicImage)
        val numberText: TextView = card.findViewById(com.cyroren.nodraw3d.R.id.mItemTopicNum)
        val vipTag: ImageView = card.findViewById<AppCompatImageView>(com.cyroren.nodraw3d.R.id.itemVipTag)
        // The bean last passed to bind; null until the first bind.
        private var bean: MaterialBean? = null
        // False from bind until markBound, so taps on a placeholder are ignored.
        private var boundFlag = false

        init {
            // Set once per holder; it reads the current bean and shareUnlock at tap time, and the
            // bitmap it passes may be null if the cache has dropped it.
            image.setOnClickListener {
                if (boundFlag) bean?.run {
                    onClick(this, image, shareUnlock, mCache.get(ArchiveKeys.cacheKey(this)) as Bitmap?)
                }
            }
        }

        /**
         * 判断是否相同的 Bean
         *
         * @param bean Bean
         * @return 是否相同
         */
        fun isSameBean(bean: MaterialBean): Boolean = bean == this.bean

        /**
         * 标记图片已绑定
         */
        fun markBound() {
            boundFlag = true
        }

        fun bind(bean: MaterialBean) {
            boundFlag = false
            this.bean = bean
        }
    }
}
