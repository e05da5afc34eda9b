/*
 * Groups a topic's images with a date and a flag saying whether its cover image ships in the app's
 * assets. convert and convertToFree turn each image into a MaterialBean, looking up its last
 * archive id through UserService and letting isLock pick the tag. load returns an Observable that
 * yields the cover bitmap, from assets when local and otherwise from a cache file that is
 * downloaded when missing or unreadable. Because it is built with fromCallable, the reading and
 * downloading run only on subscription, on whatever scheduler the caller picks.
 */
package com.cyroren.nodraw3d.bean

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import utils.CacheFiles
import com.cyroren.nodraw3d.App
import com.cyroren.nodraw3d.model.database.UserService
import com.google.gson.annotations.SerializedName
import app.storage.ResponseFileWriter
import app.storage.StorageApi
import io.reactivex.rxjava3.core.Observable
import okhttp3.Request
import utils.CloseUtils
import java.io.File

@Keep
data class TopicEntity(
    @SerializedName("type") var type: Int = TYPE_TOPIC,
    @SerializedName("date") var date: Int = 20160101,
    @SerializedName("local") var local: Boolean = false,
    @SerializedName("data") var data: Data = Data()
) : Parcelable {

    companion object {
        const val TYPE_TOPIC = 0
        const val TYPE_AD = 1

        @JvmField
        val CREATOR: Parcelable.Creator<TopicEntity> = object : Parcelable.Creator<TopicEntity> {
            override fun createFromParcel(source: Parcel): TopicEntity = TopicEntity(source)
            override fun newArray(size: Int): Array<TopicEntity?> = arrayOfNulls(size)
        }
    }

    /**
     * Leaves type as TYPE_TOPIC and data as an empty Data.
     */
    constructor(date: Int, isLocal: Boolean) : this(TYPE_TOPIC, date, isLocal)

    /**
     * One UserService lookup per image; the image's own type becomes the tag only when no archive
     * is saved, so a VIP image with savedId 0 stays VIP and with savedId 5 becomes FREE.
     */
    fun convert(): MutableList<MaterialBean> {
        return data.images.map {
            val savedId = UserService.selectLastArchiveId(it.id)
            MaterialBean(it.id, this.isLock(savedId, it.type), this.date, savedId)
        }.toMutableList()
    }

    /**
     * Like convert, but every tag ends up FREE while archive still holds the looked-up id.
     */
    fun convertToFree(): MutableList<MaterialBean> {
        return data.images.map {
            val savedId = UserService.selectLastArchiveId(it.id)
            MaterialBean(it.id, this.isLock(savedId, MaterialBean.FREE), this.date, savedId)
        }.toMutableList()
    }

    /**
     * The stream is closed before the null check, and an undecodable image throws, which surfaces
     * as an error on the Observable.
     */
    private fun loadAssets(): Bitmap {

        val inputStream = App.inst.assets.open("preview/${data.topImg}")
        val bitmap = BitmapFactory.decodeStream(inputStream, null, null)
        CloseUtils.close(inputStream)
        return bitmap ?: throw NullPointerException("read bitmap ${data.topImg} is Null")
    }

    fun getTopicTag(): String {
        return data.topImg
    }

    fun load(): Observable<Bitmap> {
        // The lambda throws on its own, so a non-topic type fails with
        // UnsupportedOperationException as soon as load is called, not through the Observable.
        check(type == TYPE_TOPIC) {
            throw UnsupportedOperationException("type id is error...")
        }

        return when (local) {
            true -> {
                Observable.fromCallable {
                    loadAssets()
                }
            }
            else -> {
                Observable.fromCallable {
                    val cacheFile = File(CacheFiles.cacheFilePath(data.topImg))

                    // A cached file is reused only if it is longer than 16 bytes and decodes;
                    // anything else is deleted and downloaded again.
                    if (cacheFile.exists() && cacheFile.length() > 16L) {
                        val bmp = BitmapFactory.decodeFile(cacheFile.absolutePath)
                        if (bmp != null) return@fromCallable bmp
                    }
                    cacheFile.delete()
                    cacheFile.createNewFile()

                    val request = Request.Builder()
                        .url(data.getTopicUrl())
                        .build()
                    // execute() blocks, which is why the download sits inside the callable.
                    val isSuccess = ResponseFileWriter.writeResponseToFile(
                        StorageApi.getHttpClient().newCall(request).execute(),
                        cacheFile,
                        File(CacheFiles.cacheDirPath(data.topImg)),
                    )
                    if (isSuccess) {
                        // Bytes that do not decode are dropped like a failed download.
                        BitmapFactory.decodeFile(cacheFile.absolutePath)
                            ?: run { cacheFile.delete(); throw NullPointerException("File decode failure...") }
                    } else {
                        // The partial file is removed so a later load does not reuse it.
                        cacheFile.delete()
                        throw NullPointerException("File download failure...")
                    }
                }
            }
        }
    }

    /**
     * Mirrors writeToParcel: type, date, local as 1 or 0, then Data, with a missing Data replaced
     * by an empty one.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readInt(),
        1 == source.readInt(),
        source.readParcelable<Data>(Data::class.java.classLoader) ?: Data()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(type)
        writeInt(date)
        writeInt(if (local) 1 else 0)
        writeParcelable(data, 0)
    }

    // Without a saved archive the image keeps its own lock type; otherwise it is free.
    private fun isLock(savedId: Int, type: Int) = if (savedId == 0) type else MaterialBean.FREE

    override fun describeContents() = 0
}
