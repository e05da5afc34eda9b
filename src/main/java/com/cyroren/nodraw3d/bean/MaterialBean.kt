/*
 * Describes one downloadable model by id, lock tag, date, saved archive id and last-modified time.
 * It derives its preview URL, download URL and local file name from the id, and copies itself
 * through a Parcel in one fixed field order.
 */
package com.cyroren.nodraw3d.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import app.storage.StorageApi
import contract.LastModifiedAware
import com.cyroren.nodraw3d.constant.ConstantLocal

data class MaterialBean(
    @SerializedName("i")
    var mapId: Int,
    @SerializedName("t")
    var tag: Int = 0,
    @SerializedName("d")
    var date: Int = 0,
    var archive: Int = ARCHIVE_NOT_CHECK,
    override var lastModified: Long = 0
) : Parcelable, LastModifiedAware {

    companion object {
        /**
         * Default for archive, meaning no archive lookup has been done yet; TopicEntity treats a
         * looked-up 0 as no saved archive.
         */
        const val ARCHIVE_NOT_CHECK = -1

        const val ARCHIVE_NOT_EXIST = 0

        /**
         * Values stored in tag.
         */
        const val FREE = 0
        const val AD = 1
        const val VIP = 2
        const val UNLOCK = 3

        @JvmField
        val CREATOR: Parcelable.Creator<MaterialBean> = object : Parcelable.Creator<MaterialBean> {
            override fun createFromParcel(source: Parcel): MaterialBean =
                MaterialBean(source)

            override fun newArray(size: Int): Array<MaterialBean?> = arrayOfNulls(size)
        }
    }

    /**
     * Recomputed from StorageApi.host() on every read; it differs from url only in the .p versus
     * .m suffix.
     */
    val previewUrl: String
        get() = "${StorageApi.host()}/o/models%2F${mapId}.p?alt=media"

    val savedName: String
        get() = "map_${mapId}.byte"

    val url: String
        get() = "${StorageApi.host()}/o/models%2F${mapId}.m?alt=media"

    /**
     * True for ids below ConstantLocal.limit: with a limit of 100, mapId 99 is local and 100 is
     * not.
     */
    val isLocal: Boolean
        get() = ConstantLocal.limit > mapId

    /**
     * Reads four ints then a long, the same order writeToParcel writes them.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readLong()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(mapId)
        writeInt(tag)
        writeInt(date)
        writeInt(archive)
        writeLong(lastModified)
    }

    override fun describeContents() = 0
}
