package com.ixtafen.ad.card.info

import android.os.ParcelFileDescriptor
import java.io.File
import java.io.FileDescriptor

/**
 * One ad of the ad card: a video (type 0) or an image (type 1), its texts and the link it opens.
 * localPath is where a copy of its material is kept, if any.
 */
class AdInfo(
    private val type: Int,
    private val title: String?,
    private val desc: String?,
    @JvmField val button: String?,
    @JvmField val img: String?,
    @JvmField val video: String?,
    @JvmField val adId: String,
    @JvmField val link: String?,
    @JvmField val localPath: String? = null
) {
    @JvmField
    var ad_material_type: String? = null

    @JvmField
    var isCurrentItem = false

    fun getType() = type
    fun getTitle() = title
    fun getDesc() = desc

    /** The kept copy of the material, opened; null while there is none. */
    fun getAdFileDescriptor(): AdFileDescriptor? {
        // A null path and a file that no longer exists both give null.
        val file = localPath?.let { File(it) }?.takeIf { it.exists() } ?: return null
        // Throws FileNotFoundException if the file goes away or cannot be read after the check
        // above.
        val pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        return AdFileDescriptor(pfd, file.absolutePath, file.length())
    }

    /**
     * Holds an open descriptor, and whoever receives it must call close(). start is always 0, so
     * the material runs from offset 0 for length bytes.
     */
    class AdFileDescriptor(private val pfd: ParcelFileDescriptor, @JvmField val path: String, @JvmField val length: Long) {
        @JvmField
        val fileDescriptor: FileDescriptor = pfd.fileDescriptor

        @JvmField
        val start = 0L

        fun close() = pfd.close()
    }
}
