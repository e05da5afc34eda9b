package me.solvino.common.util.cache

import android.graphics.Bitmap
import android.util.LruCache

/** Decoded images kept in memory, up to an eighth of the heap. */
class ImageCache {
    /**
     * The limit and sizeOf are both in KB, so the units match. A 256 MB heap allows 32768 KB.
     */
    private val cache = object : LruCache<String, Bitmap>((Runtime.getRuntime().maxMemory() / 8 / 1024).toInt()) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount / 1024
    }

    /**
     * The same lookup as getBitmap, typed as Any?.
     */
    operator fun get(key: String): Any? = cache.get(key)

    fun getBitmap(key: String): Bitmap? = cache.get(key)

    fun put(key: String, bitmap: Bitmap) {
        cache.put(key, bitmap)
    }
}
