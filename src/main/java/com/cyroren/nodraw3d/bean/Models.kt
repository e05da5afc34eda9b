/*
 * Pairs a version number with a list of MaterialBean, named ver and models in JSON, and passes
 * both through a Parcel, using MaterialBean.CREATOR to rebuild the list.
 */
package com.cyroren.nodraw3d.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Models(
    @SerializedName("ver")
    var ver: Int = 0,
    @SerializedName("models")
    var models: MutableList<MaterialBean> = mutableListOf<MaterialBean>()
) : Parcelable {


    /**
     * A null list read from the parcel becomes an empty ArrayList, so models is never null after
     * unparceling.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.createTypedArrayList(MaterialBean.CREATOR) ?: ArrayList()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(ver)
        writeTypedList(models)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Models> = object : Parcelable.Creator<Models> {
            override fun createFromParcel(source: Parcel): Models = Models(source)
            override fun newArray(size: Int): Array<Models?> = arrayOfNulls(size)
        }
    }
}
