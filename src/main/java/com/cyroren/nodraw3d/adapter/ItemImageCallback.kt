/*
 * Applies a loaded bitmap to a banner holder only if the holder still shows the same topic
 * instance, then marks the holder clickable.
 */
package com.cyroren.nodraw3d.adapter

import android.graphics.Bitmap
import com.cyroren.nodraw3d.bean.TopicEntity
import io.reactivex.rxjava3.functions.Consumer

internal class ItemImageCallback(
    private val holder: TopicsBannerAdapter.TopicHolder,
    private val topic: TopicEntity
) : Consumer<Bitmap> {
    override fun accept(it: Bitmap) {
        if (holder.topic === topic) {
            holder.image.setImageBitmap(it)
            holder.markLoaded()
        }
    }
}
