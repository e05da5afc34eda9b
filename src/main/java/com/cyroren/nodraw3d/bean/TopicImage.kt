/*
 * Holds one image of a topic as an id and a lock type, read from JSON keys i and t and passed
 * through a Parcel in that order.
 */
package com.cyroren.nodraw3d.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * type starts as MaterialBean.UNLOCK; TopicEntity.convert copies it into the tag only when the
 * image has no saved archive.
 */
@Keep
data class TopicImage (
    @SerializedName("i")
    var id: Int = 0,
    @SerializedName("t")
    var type: Int = MaterialBean.UNLOCK
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TopicImage> = object : Parcelable.Creator<TopicImage> {
            override fun createFromParcel(source: Parcel): TopicImage = TopicImage(source)
            override fun newArray(size: Int): Array<TopicImage?> = arrayOfNulls(size)
        }
    }

    constructor(source: Parcel) : this(
        source.readInt(),
        source.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
         writeInt(id)
         writeInt(type)
    }

    override fun describeContents() = 0
}
