/*
 * Extension shortcuts that turn map ids and material beans into cache paths or File objects, each
 * path coming from CacheFiles.
 */
package app.utils

import com.cyroren.nodraw3d.bean.MaterialBean
import java.io.File
import utils.CacheFiles

/**
 * The receiver Int is the map id and is passed ahead of archiveId.
 */
fun Int.captureFilePath(archiveId: Int): String =
    CacheFiles.getCaptureFilePath(this, archiveId)

fun Int.previewFilePath(archiveId: Int): String =
    CacheFiles.getPreviewFilePath(this, archiveId)

fun Int.archiveFilePath(archiveId: Int): String =
    CacheFiles.getArchiveFilePath(this, archiveId)

val MaterialBean.archiveDir: File
    get() = File(CacheFiles.getArchiveDir(mapId))

val MaterialBean.captureDir: File
    get() = File(CacheFiles.getCaptureDir(mapId))

val MaterialBean.previewDir: File
    get() = File(CacheFiles.getPreviewDir(mapId))

val MaterialBean.mapFile: File
    get() = File(CacheFiles.getMapFile(mapId))

/**
 * Uses the bean's own archive value as the archive id.
 */
val MaterialBean.archiveFile: File
    get() = File(CacheFiles.getArchiveFilePath(mapId, archive))

val String.file: File
    get() = File(this)
