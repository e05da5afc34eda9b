/*
 * Describes one topic loaded by Gson: a top image name, a title and subtitle with hex colour
 * strings, a flag and a list of TopicImage. It travels between components as a Parcelable. The
 * data-class equals, hashCode and copy are generated from these seven properties. getTopicUrl
 * builds the download address of the top image from StorageApi.host().
 */
package com.cyroren.nodraw3d.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import app.storage.StorageApi

@Keep
data class Data(
        @SerializedName("top")
        var topImg: String = "",
        @SerializedName("title")
        var title: String = "",
        @SerializedName("subTitle")
        var subTitle: String = "",
        @SerializedName("color")
        var color: String = "#262B44",
        @SerializedName("subColor")
        var subColor: String = "#4C5A79",
        @SerializedName("flag")
        var flag: Int = 0,
        @SerializedName("img")
        var images: List<TopicImage> = mutableListOf<TopicImage>()
) : Parcelable {
    /**
     * Reads the fields in the same positions writeToParcel uses. A null string becomes "" and a
     * null image list becomes an empty list.
     */
    constructor(source: Parcel) : this(
            source.readString()?:"",
            source.readString()?:"",
            source.readString()?:"",
            source.readString()?:"",
            source.readString()?:"",
            source.readInt(),
            source.createTypedArrayList(TopicImage.CREATOR)?: mutableListOf()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(topImg)
        writeString(title)
        writeString(subTitle)
        writeString(color)
        writeString(subColor)
        writeInt(flag)
        writeTypedList(images)
    }

    /**
     * topImg is added without encoding. With "a.png" the result is host +
     * "/o/models%2Fa.png?alt=media", where %2F keeps "models/a.png" as a single encoded path
     * segment.
     */
    fun getTopicUrl(): String {
        return "${StorageApi.host()}/o/models%2F${topImg}?alt=media"
    }

    companion object {

        /**
         * The values flag can hold; FLAG_NORMAL matches the default of 0.
         */
        const val FLAG_NORMAL = 0
        const val FLAG_SHARE = 1

        @JvmField
        val CREATOR: Parcelable.Creator<Data> = object : Parcelable.Creator<Data> {
            override fun createFromParcel(source: Parcel): Data = Data(source)
            override fun newArray(size: Int): Array<Data?> = arrayOfNulls(size)
        }
    }
}
