/*
 * Holds a category's id and its display names in several languages, filled by Gson from keys such
 * as "eng" or "kr" and passed between components as a Parcelable. The fields are written to the
 * parcel and read back in one fixed order. equals, hashCode and toString cover all fifteen fields,
 * including the private id and zhTW. Every parameter has a default, so Kotlin also emits a
 * no-argument constructor; Gson can use it, so keys missing from the JSON keep "".
 */
package com.cyroren.nodraw3d.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Category(
        @SerializedName("id")
        private val id: Int = 0,
        @SerializedName("zhCN")
        val zhCN: String = "",
        @SerializedName("eng")
        val eng: String = "",
        @SerializedName("zhHK")
        val zhHK: String = "",
        @SerializedName("zhTW")
        private val zhTW: String = "",
        @SerializedName("kr")
        val koKR: String = "",
        @SerializedName("de")
        val de: String ="",
        @SerializedName("es")
        val es:String ="",
        @SerializedName("fr")
        val fr:String="",
        @SerializedName("it")
        val it:String = "",
        @SerializedName("jp")
        val jp:String = "",
        @SerializedName("pt")
        val pt:String="",
        @SerializedName("ro")
        val ro:String = "",
        @SerializedName("ru")
        val ru:String = "",
        @SerializedName("uk")
        val uk:String ="",
):Parcelable {
    /**
     * Reads the fields in the exact order writeToParcel writes them: the int id, then fourteen
     * strings. A null string becomes "".
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString()?:"",
            source.readString()?:"",
            source.readString()?:"",
            source.readString()?:"",
            source.readString()?:"",
            source.readString()?:"",
            source.readString()?:"",
            source.readString()?:"",
            source.readString()?:"",
            source.readString()?:"",
            source.readString()?:"",
            source.readString()?:"",
            source.readString()?:"",
            source.readString()?:""
    )

    override fun describeContents() = 0

    /**
     * Changing this order, or adding a field here only, breaks the constructor above, which reads
     * fields by position.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(zhCN)
        writeString(eng)
        writeString(zhHK)
        writeString(zhTW)
        writeString(koKR)
        writeString(de)
        writeString(es)
        writeString(fr)
        writeString(it)
        writeString(jp)
        writeString(pt)
        writeString(ro)
        writeString(ru)
        writeString(uk)
    }


    /**
     * Compares every field, including the private id and zhTW, so two categories that differ only
     * in id are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Category) return false

        if (id != other.id) return false
        if (zhCN != other.zhCN) return false
        if (eng != other.eng) return false
        if (zhHK != other.zhHK) return false
        if (zhTW != other.zhTW) return false
        if (koKR != other.koKR) return false
        if (de != other.de) return false
        if (es != other.es) return false
        if (fr != other.fr) return false
        if (it != other.it) return false
        if (jp != other.jp) return false
        if (pt != other.pt) return false
        if (ro != other.ro) return false
        if (ru != other.ru) return false
        if (uk != other.uk) return false

        return true
    }

    /**
     * Folds the fields in the same order as equals, so equal objects hash alike. Each step is 31 *
     * result + field hash, and Int overflow wraps around, for example 31 * 1 + 2 = 33 after the
     * first two terms.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + zhCN.hashCode()
        result = 31 * result + eng.hashCode()
        result = 31 * result + zhHK.hashCode()
        result = 31 * result + zhTW.hashCode()
        result = 31 * result + koKR.hashCode()
        result = 31 * result + de.hashCode()
        result = 31 * result + es.hashCode()
        result = 31 * result + fr.hashCode()
        result = 31 * result + it.hashCode()
        result = 31 * result + jp.hashCode()
        result = 31 * result + pt.hashCode()
        result = 31 * result + ro.hashCode()
        result = 31 * result + ru.hashCode()
        result = 31 * result + uk.hashCode()
        return result
    }
    override fun toString(): String = "Category(id=$id, zhCN=$zhCN, eng=$eng, zhHK=$zhHK, " +
            "zhTW=$zhTW, koKR=$koKR, de=$de, es=$es, fr=$fr, it=$it, jp=$jp, " +
            "pt=$pt, ro=$ro, ru=$ru, uk=$uk)"

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Category> = object : Parcelable.Creator<Category> {
            override fun createFromParcel(source: Parcel): Category = Category(source)
            override fun newArray(size: Int): Array<Category?> = arrayOfNulls(size)
        }
    }

}
