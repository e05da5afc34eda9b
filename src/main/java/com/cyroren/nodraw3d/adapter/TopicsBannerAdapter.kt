/*
 * Shows topics as a horizontal banner of cards, each 92% of the given width, with a title, a
 * background colour and a tinted button taken from the topic data. Binding looks up the topic's
 * image in the memory cache by getTopicTag(). On a miss or a recycled bitmap it subscribes to
 * topic.load(), stores the result in the cache and hands it to ItemImageCallback, which applies it
 * only while the holder still shows that topic. Card and button clicks reach onClickListener only
 * after the holder's image is in place. mTopics must be assigned before the adapter is used, and
 * every subscription goes into the caller's CompositeDisposable.
 */
package com.cyroren.nodraw3d.adapter

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.cyroren.nodraw3d.bean.TopicEntity
import com.cyroren.nodraw3d.ui.view.SquareImageView
import com.no.draw.color.by.number.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import me.solvino.common.util.cache.ImageCache

class TopicsBannerAdapter(
    private val width: Int,
    private val mMemCache: ImageCache,
    private val mDisposable: CompositeDisposable
) :
    RecyclerView.Adapter<TopicsBannerAdapter.TopicHolder>() {

    /**
     * Starts as a no-op, so clicks before a listener is assigned do nothing.
     */
    var onClickListener: (TopicEntity) -> Unit = NoOpClickListener
    /**
     * Reading this before it is assigned, as getItemCount does, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mTopics: List<TopicEntity>

    /**
     * Uses the same 92% width the holders apply, with height from content; a width of 1000 gives
     * 920 px.
     */
    fun createLayoutParams(): RecyclerView.LayoutParams =
        RecyclerView.LayoutParams((width * 0.92f).toInt(), RecyclerView.LayoutParams.WRAP_CONTENT)

    override fun onBindViewHolder(holder: TopicHolder, position: Int) {
        val topic = mTopics[position]
        holder.bind(topic)
        // This key must match the one used by the put below.
        val bm = mMemCache.get(topic.getTopicTag()) as Bitmap?
        if (bm == null || bm.isRecycled) {
            topic.load()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    (it as Bitmap).apply {
                        // map runs on the main thread because the observeOn above precedes it. The
                        // cast assumes load emits a Bitmap, and the cache is filled before
                        // ItemImageCallback runs, even if the holder has since moved to another
                        // topic.
                        mMemCache.put(topic.getTopicTag(), this)
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ItemImageCallback(holder, topic), BindErrorPrinter)
                .let {
                    mDisposable.add(it)
                }
        } else {
            // A cached bitmap makes the card clickable immediately.
            holder.image.setImageBitmap(bm)
            holder.markLoaded()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_topic_banner, parent, false)
        return TopicHolder(view as CardView)
    }

    override fun getItemCount(): Int {
        return mTopics.size
    }

    inner class TopicHolder(item: CardView) : RecyclerView.ViewHolder(item), View.OnClickListener {
        val image: ImageView = item.findViewById<SquareImageView>(com.cyroren.nodraw3d.R.id.mSquareView)
        private val card = item
        private val titleText: TextView = item.findViewById(com.cyroren.nodraw3d.R.id.mTitleTextView)
        private val button: AppCompatButton = item.findViewById(com.cyroren.nodraw3d.R.id.mClickBtn)
        private val textLayout: LinearLayout = item.findViewById(com.cyroren.nodraw3d.R.id.mLeftTopicTextLayout)
        private var clickable = false
        var topic: TopicEntity? = null

        init {
            // The width is set here too, so the 92% width holds whatever the inflated layout
            // declares.
            item.layoutParams = (item.layoutParams as RecyclerView.LayoutParams).also {
                it.width = (width * 0.92f).toInt()
            }
            // The card and the button share one handler.
            item.setOnClickListener(this)
            button.setOnClickListener(this)
            // The text block takes 56% of the card width: a width of 1000 gives a 920 px card and
            // a 515 px text block (920 × 0.56 = 515.2, truncated).
            textLayout.layoutParams = textLayout.layoutParams.also {
                // 调整文字的位置
                it.width = ((width * 0.92f).toInt() * 0.56f).toInt()
            }
        }

        /**
         * Color.parseColor throws on empty or unknown strings; any exception falls back to white.
         */
        private fun parseColorSafe(s: String): Int = try {
            Color.parseColor(s)
        } catch (e: Exception) {
            Color.WHITE
        }

        @SuppressLint("RestrictedApi")
        fun bind(bean: TopicEntity) {
            topic = bean
            // Reset so a recycled holder ignores clicks until this topic's image arrives.
            clickable = false
            titleText.text = bean.data.title
            // Like subColor, an empty or invalid colour falls back to white.
            card.setCardBackgroundColor(parseColorSafe(bean.data.color))
            // From Lollipop the platform tint is used; older versions go through AppCompat's
            // support tint list, the restricted API that the annotation above allows.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                button.backgroundTintList = ColorStateList.valueOf(parseColorSafe(bean.data.subColor))
            } else {
                button.supportBackgroundTintList = ColorStateList.valueOf(
                    parseColorSafe(bean.data.subColor)
                )
            }
        }

        fun markLoaded() {
            clickable = true
        }

        /**
         * Clicks are ignored while no topic is bound or while its image has not loaded.
         */
        override fun onClick(v: View) {
            topic?.run {
                if (clickable) {
                    this@TopicsBannerAdapter.onClickListener(this)
                }
            }
        }

    }

    /**
     * Adds spacing only at the outer ends of the list: left of the first item and right of the
     * last.
     */
    class SpaceItemDecoration(private val spacing: Int) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view)
            // Items between the first and the last get zero offsets.
            if (position == 0) {
                outRect.left = spacing
            } else if (position == parent.adapter!!.itemCount - 1) {
                outRect.right = spacing
            }

        }
    }
}
