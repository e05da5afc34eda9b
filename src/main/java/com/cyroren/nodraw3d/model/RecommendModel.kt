/*
 * Supplies the recommended list as an Observable. It reads a local JSON cache file when that file
 * is fresh, and otherwise downloads through StorageApi into the file and reads it back. The list
 * is then emptied when its first entry's date exceeds maxAgeDays().
 */
package com.cyroren.nodraw3d.model

import app.storage.StorageApi
import utils.CacheFiles
import utils.NetworkUtils
import com.cyroren.nodraw3d.App
import com.cyroren.nodraw3d.bean.MaterialBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.FileReader
import java.io.IOException
import io.reactivex.rxjava3.core.Observable
import utils.CloseUtils
import cache.CacheSource

object RecommendModel : CacheSource {

    private fun loadBeansAsync(): Observable<List<MaterialBean>> {
        // fromCallable defers the fetch to subscription, and thrown exceptions reach onError.
        return Observable.fromCallable { fetchBeans() }
    }

    @Throws(IOException::class)
    private fun fetchBeans(): List<MaterialBean> {
        val cacheFile = File(cacheFilePath())
        // A cache file over 32 bytes and modified within the last 8 hours (28,800,000 ms) is used
        // without any network access.
        if (cacheFile.exists() && cacheFile.length() > 32L && cacheFile.lastModified() + 28800000 > System.currentTimeMillis()) {
            return readBeans(cacheFile)
        }
        // When offline, a stale cache is still returned; only a missing file raises the error.
        if (!NetworkUtils.isConnected(App.inst.applicationContext)) {
            if (!cacheFile.exists()) {
                throw RuntimeException("Connection to server failure! Download Models List error")
            }
            return readBeans(cacheFile)
        }
        val body = StorageApi.getFileCall().execute().body()
        val stream = body?.byteStream()
        // With no body stream the cache file is left as it was and an empty list is returned.
        if (stream == null) {
            return ArrayList()
        }
        writeStream(stream, cacheFile)
        return readBeans(cacheFile)
    }

    private fun cacheFilePath(): String = "${CacheFiles.getCacheDir()}/recommend_v1.json"

    @Throws(IOException::class)
    private fun readBeans(file: File): List<MaterialBean> {
        val reader = FileReader(file)
        try {
            return Gson().fromJson(reader, object : TypeToken<ArrayList<MaterialBean>>() {}.type)
        } finally {
            CloseUtils.close(reader)
        }
    }

    /**
     * 获取推荐榜单数据
     */
    fun loadRecommended(): Observable<List<MaterialBean>> {
        return loadBeansAsync().map(FutureDateFilter)
    }

    private object FutureDateFilter : (List<MaterialBean>) -> List<MaterialBean> {
        override fun invoke(beans: List<MaterialBean>): List<MaterialBean> {
            // Only the first entry is checked, so a single entry past the limit empties the whole
            // list.
            if (beans.isNotEmpty() && beans[0].date > RecommendModel.maxAgeDays()) {
                return ArrayList()
            }
            return beans
        }
    }
}
