package com.cyroren.nodraw3d.loader

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.cyroren.nodraw3d.App
import com.cyroren.nodraw3d.model.database.UserArchiveModel
import com.no.draw.color.by.number.R
import io.reactivex.rxjava3.core.Observable
import utils.CacheFiles
import java.io.File

/** The preview Unity saved for this work, or a placeholder while it has written none. */
fun UserArchiveModel.previewBitmap(): Observable<Bitmap> = Observable.fromCallable {
    val file = File(CacheFiles.getPreviewFilePath(mapId, archiveId))
    // With no file, the load time is stored, so only a file written after this load counts as
    // newer. An undecodable file also falls back to the placeholder.
    lastModified = if (file.exists()) file.lastModified() else System.currentTimeMillis()
    (if (file.exists()) BitmapFactory.decodeFile(file.absolutePath) else null)
        ?: BitmapFactory.decodeResource(App.inst.resources, R.drawable.img_item_topic_card)
}
