/*
 * Builds one list from the wrapped adapter's items and ad cells, whose positions remap computes
 * from the slot config. adPositions holds the list positions of the ads. innerPosition turns a
 * list position back into a wrapped index by subtracting the entry of prefixCounts, which
 * BitRunIndex builds from adPositions, or the whole ad count past the end of that array. Ads
 * arrive through the holder's show callback after setAdEnabled(true). Any change to the items or
 * to the ads rebuilds the map and refreshes the whole list.
 */
package com.ixtafen.nativead

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.adconfig.AdConfig
import app.adconfig.AdHolder
import app.adconfig.AppUtils
import app.adconfig.BitRunIndex
import app.adconfig.NativeAdImageView
import app.adconfig.NativeAdManager
import com.no.draw.color.by.number.R

/**
 * Wraps a list adapter and puts the engine's promo ads between its items: the first after
 * `offset` items, then one every `interval` items, cycling through the ads while the config
 * repeats them. The ad cell is [layoutId], whose image is an [NativeAdImageView] with id ad_image.
 */
@Suppress("UNCHECKED_CAST")
class NativeAdWrapAdapter private constructor(
    private val activity: Activity,
    private val inner: RecyclerView.Adapter<RecyclerView.ViewHolder>,
    private val layoutId: Int,
    private val interval: Int,
    private val itemLayoutParams: RecyclerView.LayoutParams?,
    banner: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the ads from the last show callback. While it is empty, remap places no ad cells.
     */
    private var apps: List<AdConfig.AppAd> = emptyList()
    private var slot: AdConfig.AdSlotConfig? = null
    /**
     * The binarySearch calls need this array sorted ascending, and remap appends each position
     * after stepping next forward by gap + 1.
     */
    private var adPositions = IntArray(0)
    private var prefixCounts = IntArray(0)

    private val holder = object : AdHolder(banner) {
        override fun onImageReady(url: String) {
            // Refreshes each ad cell whose cycled ad uses the image just loaded. With 2 ads at
            // positions 3, 8 and 13, position 13 shows ad 0 again.
            adPositions.forEachIndexed { k, position -> if (appAt(k).imageUrl == url) notifyItemChanged(position) }
        }

        override fun onResumed() {}

        override fun show(apps: List<AdConfig.AppAd>, slotConfig: AdConfig.AdSlotConfig) {
            this@NativeAdWrapAdapter.apps = apps
            slot = slotConfig
            remap()
            notifyDataSetChanged()
        }
    }

    private val clickCallback = object : NativeAdImageView.ImageViewCallback {
        override fun onAdClick(app: AdConfig.AppAd) {
            // A placement key leads to a store-listing intent, and otherwise a plain view intent
            // for the package is used. If the activity cannot start, for example because nothing
            // handles the intent, the exception is caught and printed.
            val intent = if (!app.placementKey.isNullOrEmpty()) AppUtils.buildMarketIntent(activity, app.placementKey, app.packageName)
            else AppUtils.buildViewIntent(activity, app.packageName)
            try {
                activity.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onAdShow(app: AdConfig.AppAd) {}
    }

    init {
        // Any change in the wrapped adapter, even one changed item, rebuilds the ad map, because
        // the ad positions depend on its item count.
        inner.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                remap()
                notifyDataSetChanged()
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = onChanged()
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = onChanged()
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = onChanged()
        })
    }

    /**
     * Ads cycle by index, so ad cell k shows apps[k mod size].
     */
    private fun appAt(k: Int) = apps[k % apps.size]

    /** Recomputes where the ads go for the current items and ads. */
    private fun remap() {
        val config = slot
        val positions = ArrayList<Int>()
        if (config != null && apps.isNotEmpty()) {
            var next = config.offset
            // An ad fits while its position is no more than the merged count so far, so an ad can
            // follow the last item. Without repeat, the loop stops after one pass through the ads.
            // With offset 2, interval 4, 10 items and repeat set, the positions are 2, 7 and 12
            // (12 ≤ 10 + 2), and then 17 > 13 stops the loop.
            while (next <= inner.itemCount + positions.size && (config.repeat || positions.size < apps.size)) {
                positions.add(next)
                // A Builder interval above 0 overrides the config. Otherwise the first gap is
                // config.interval and every later gap is config.interval2.
                val gap = if (interval > 0) interval else if (positions.size == 1) config.interval else config.interval2
                next += gap + 1
            }
        }
        adPositions = positions.toIntArray()
        prefixCounts = BitRunIndex(object : BitRunIndex.BitSource {
            override fun isSet(index: Int) = adPositions.binarySearch(index) >= 0
            override fun size() = adPositions.size
            override fun valueAt(index: Int) = adPositions[index]
        }).prefixCounts
    }

    private fun adIndex(position: Int) = adPositions.binarySearch(position)

    private fun innerPosition(position: Int): Int =
        position - if (position < prefixCounts.size) prefixCounts[position] else adPositions.size

    fun setAdEnabled(enabled: Boolean) {
        if (enabled) {
            NativeAdManager.getInstance(activity).showAd(activity, holder)
        } else {
            // Clears the ads only here, so remap yields no positions and the list shows just the
            // wrapped items; slot keeps its value.
            apps = emptyList()
            remap()
            notifyDataSetChanged()
        }
    }

    fun checkAdLoaded(): Boolean = apps.isNotEmpty()

    override fun getItemCount(): Int = inner.itemCount + adPositions.size

    override fun getItemViewType(position: Int): Int =
        if (adIndex(position) >= 0) AD_VIEW_TYPE else inner.getItemViewType(innerPosition(position))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Ad cells are told apart by view type, so the wrapped adapter must not use AD_VIEW_TYPE
        // itself.
        if (viewType != AD_VIEW_TYPE) return inner.onCreateViewHolder(parent, viewType)
        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        // Each inflated ad cell gets its own copy of the Builder's layout params.
        itemLayoutParams?.let { view.layoutParams = RecyclerView.LayoutParams(it) }
        return AdViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val k = adIndex(position)
        // A holder is bound as an ad only when both its kind and the position match. Otherwise the
        // position is translated for the wrapped adapter.
        if (viewHolder is AdViewHolder && k >= 0) viewHolder.bind(appAt(k))
        else inner.onBindViewHolder(viewHolder, innerPosition(position))
    }

    override fun onViewRecycled(viewHolder: RecyclerView.ViewHolder) {
        // Ad holders belong to this adapter, so only the wrapped adapter's holders are passed back
        // to it.
        if (viewHolder !is AdViewHolder) inner.onViewRecycled(viewHolder)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) = inner.onAttachedToRecyclerView(recyclerView)

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) = inner.onDetachedFromRecyclerView(recyclerView)

    private inner class AdViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val image: NativeAdImageView = view.findViewById(R.id.ad_image)

        init {
            image.setOnClickListener { image.reportClick() }
        }

        fun bind(app: AdConfig.AppAd) {
            image.setPromptApp(app)
            image.setCallback(clickCallback)
            NativeAdManager.getInstance(activity).loadImage(image, app.imageUrl)
        }
    }

    class Builder(
        private val activity: Activity,
        adapter: RecyclerView.Adapter<*>,
        private val layoutId: Int
    ) {
        /**
         * Cast once, so that the wrapper can call the wrapped adapter's typed methods with its own
         * holders.
         */
        private val adapter = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        private var interval = 0
        private var layoutParams: RecyclerView.LayoutParams? = null
        private var banner = false

        /** Items between two ads; by default the config's. */
        fun setInterval(interval: Int) = apply { this.interval = interval }

        fun setLayoutParams(layoutParams: RecyclerView.LayoutParams) = apply { this.layoutParams = layoutParams }

        /** For a banner pager: uses the config's banner slots. */
        fun setBanner() = apply { banner = true }

        fun build() = NativeAdWrapAdapter(activity, adapter, layoutId, interval, layoutParams, banner)
    }

    companion object {
        private const val AD_VIEW_TYPE = -0x4d41
    }
}
