package com.cyroren.nodraw3d.archive

import android.graphics.Bitmap
import c0.MaterialTracker
import com.cyroren.nodraw3d.App
import com.cyroren.nodraw3d.bean.MaterialBean
import com.cyroren.nodraw3d.utils.LoadOptions
import io.reactivex.rxjava3.core.Observable
import utils.CacheFiles
import java.io.File

/** Cache keys of material previews, and when a cached preview must be loaded again. */
object ArchiveKeys {
    /**
     * For example mapId 12 and archive 3 give the key "m12#3".
     */
    fun cacheKey(bean: MaterialBean): String = "m${bean.mapId}#${bean.archive}"

    /**
     * Same key as cacheKey, so a preview and its material share one cache entry.
     */
    fun previewCacheKey(bean: MaterialBean): String = cacheKey(bean)

    /** True when Unity wrote the work's preview after the cached one was loaded. */
    fun isCacheStale(bean: MaterialBean): Boolean {
        // An archive of zero or less is never stale, and its file is not looked at.
        if (bean.archive <= 0) return false
        val file = File(CacheFiles.getPreviewFilePath(bean.mapId, bean.archive))
        // A missing file is not stale; only a file newer than the bean's recorded time is.
        return file.exists() && file.lastModified() > bean.lastModified
    }

    fun isPreviewStale(bean: MaterialBean): Boolean = isCacheStale(bean)

    /**
     * fromCallable defers the load until subscription, and anything load throws goes to onError.
     */
    fun preview(bean: MaterialBean, loader: MaterialTracker): Observable<Any> =
        Observable.fromCallable { loader.load(bean) }

    fun loadBitmap(bean: MaterialBean, options: LoadOptions): Observable<Bitmap> =
        Observable.fromCallable { App.inst.loader.load(bean) }
}
