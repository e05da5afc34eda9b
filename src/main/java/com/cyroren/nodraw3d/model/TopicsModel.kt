/*
 * Provides topic entries as an Observable, read from a cached JSON file while it is under 8 hours
 * old and otherwise downloaded through StorageApi into that file. Parsing uses
 * TopicEntityDeserializer and then drops leading entries dated beyond maxAgeDays().
 */
package com.cyroren.nodraw3d.model

import app.storage.StorageApi
import utils.CacheFiles
import utils.NetworkUtils
import com.cyroren.nodraw3d.App
import com.cyroren.nodraw3d.bean.TopicEntity
import com.cyroren.nodraw3d.bean.deserializer.TopicEntityDeserializer
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.FileReader
import java.io.IOException
import io.reactivex.rxjava3.core.Observable
import utils.CloseUtils
import cache.CacheSource

object TopicsModel : CacheSource {

    /** 获取最新活动数据
     */
    fun loadTopicsAsync(): Observable<List<TopicEntity>> {
        return Observable.fromCallable { fetchTopics() }
    }

    @Throws(IOException::class)
    private fun fetchTopics(): List<TopicEntity> {
        val cacheFile = File(cacheFilePath())
        if (cacheFile.exists() && cacheFile.length() > 32L) {
            val lastModified = cacheFile.lastModified()
            val currentTime = System.currentTimeMillis()
            // Besides the 8-hour (28,800,000 ms) window, a modification time later than the
            // current clock marks the cache stale, so a clock set backwards forces a refresh.
            if (lastModified + 28800000 > currentTime && lastModified <= currentTime) {
                return readTopics(cacheFile)
            }
        }
        if (!NetworkUtils.isConnected(App.inst.applicationContext)) {
            // Without a connection, any existing cache is read whether stale or not; a missing
            // file raises the error.
            if (!cacheFile.exists()) {
                throw RuntimeException("Connection to server failure! Download Models List error")
            }
            return readTopics(cacheFile)
        }
        val body = StorageApi.getPackageCall().execute().body()
        val stream = body?.byteStream()
        // A null body stream makes the !! throw, and subscribers receive that as an error.
        writeStream(stream!!, cacheFile)
        return readTopics(cacheFile)
    }

    private fun cacheFilePath(): String = "${CacheFiles.getCacheDir()}/topics_v1.json"

    @Throws(IOException::class)
    private fun readTopics(file: File): List<TopicEntity> {
        val reader = FileReader(file)
        try {
            // Registering the deserializer makes Gson build each TopicEntity through
            // TopicEntityDeserializer instead of reflection.
            val gson = GsonBuilder()
                .registerTypeAdapter(TopicEntity::class.java, TopicEntityDeserializer())
                .create()
            val type = object : TypeToken<List<TopicEntity>>() {}.type
            return skipFutureTopics(gson.fromJson<List<TopicEntity>>(reader, type))
        } finally {
            CloseUtils.close(reader)
        }
    }

    private fun skipFutureTopics(list: List<TopicEntity>): List<TopicEntity> {
        val today = maxAgeDays()
        var index = 0
        // Assumes newest-first order and skips leading entries whose date exceeds maxAgeDays():
        // for dates above, above, below the limit, only the third is kept. The result is a subList
        // view of the parsed list.
        while (index < list.size && list[index].date > today) {
            index++
        }
        return list.subList(index, list.size)
    }


}
