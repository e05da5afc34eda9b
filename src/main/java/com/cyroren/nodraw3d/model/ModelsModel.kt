/*
 * Loads the bundled model list from assets, hides entries dated after an effective today, and,
 * when nothing is in the future, rotates older unarchived entries to the front and saves that
 * order to a loop cache file. loadAssetsAsync defers the whole chain until subscription. The chain
 * parses the JSON, then filterFutureDates computes today through todayDate and may call
 * fillLoopAssets, which reads the loop cache, rotates with rotateLoopEntries and writes through
 * saveLoopAssets. Rotation checks the user archive database so archived models stay in place.
 * mergeNewBeans stands apart and prepends newer entries to a caller's list.
 */
package com.cyroren.nodraw3d.model

import androidx.collection.ArrayMap
import utils.CacheFiles
import com.cyroren.nodraw3d.App
import com.cyroren.nodraw3d.bean.MaterialBean
import com.cyroren.nodraw3d.model.database.UserArchiveModel
import com.cyroren.nodraw3d.model.database.UserService
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.FileReader
import java.io.IOException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import io.reactivex.rxjava3.core.Observable
import utils.CloseUtils
import files.FileUtils
import cache.CacheSource

object ModelsModel : CacheSource {

    /** 异步读取内置的模型列表数据
     */
    fun loadAssetsAsync(): Observable<List<MaterialBean>> {
        // fromCallable runs the read only on subscription, and any IOException or parse failure
        // reaches subscribers through onError.
        return Observable.fromCallable { loadBundledAssets() }
    }

    @Throws(IOException::class)
    private fun loadBundledAssets(): List<MaterialBean> {
        val json = App.inst.assets.open("models_assets.data").use { it.readBytes() }.toString(Charsets.UTF_8)
        return parseAndFilter(json)
    }

    /**
     * Parses both yyyyMMdd integers and returns whole elapsed days by truncating division by a
     * day's milliseconds, clamped to zero when date is after now; a date five days before now
     * gives 5.
     */
    private fun daysBetween(date: Int, now: Int): Int {
        val format: DateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        // UTC has no daylight-saving shifts, so the difference is always whole days.
        format.timeZone = java.util.TimeZone.getTimeZone("UTC")
        val nowTime = format.parse(now.toString())!!.time
        val start = format.parse(date.toString())!!
        val days = ((nowTime - start.time) / 86400000).toInt()
        return if (days < 0) 0 else days
    }

    /**
     * Grants three rotations per full two days, capped at max: 5 days gives 5 / 2 * 3 = 6, and
     * with 120 assets the cap is 120 / 12 = 10.
     */
    private fun calcLoopCount(days: Int, max: Int): Int {
        return Math.min(days / 2 * 3, max)
    }

    @Throws(IOException::class)
    private fun fillLoopAssets(today: Int, assets: MutableList<MaterialBean>) {
        // assets[0] is the newest bundled entry, so assets must not be empty; less than two days
        // after it, the bundled order is used unchanged.
        val currentDays = daysBetween(assets[0].date, today)
        if (currentDays < 2) {
            return
        }
        val gson = Gson()
        val loopAssets = CacheFiles.getLoopAssets()
        if (loopAssets.exists()) {
            val reader = FileReader(loopAssets)
            try {
                val loopData = gson.fromJson<ArrayList<MaterialBean>>(
                    reader,
                    object : TypeToken<ArrayList<MaterialBean>>() {}.type
                )
                // A readable loop cache not dated after today replaces the bundled list, and
                // rotation then counts days from the cache's newest entry, so each rotation
                // continues from the last saved state.
                if (loopData.size > 0 && loopData[0].date <= today) {
                    assets.clear()
                    assets.addAll(loopData)
                    val loopDays = daysBetween(loopData[0].date, today)
                    if (loopDays < 2) {
                        // 距上次轮换不足两天，直接使用缓存
                        return
                    }
                    val count = calcLoopCount(loopDays, assets.size / 12)
                    rotateLoopEntries(assets, count, today)
                    saveLoopAssets(assets, gson)
                    return
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                CloseUtils.close(reader)
            }
        }
        val count = calcLoopCount(currentDays, assets.size / 12)
        rotateLoopEntries(assets, count, today)
        saveLoopAssets(assets, gson)
    }

    // 新用户的当天日期：倒数第 30 个模型的日期加上首次启动至今的时长
    private fun todayDate(assets: List<MaterialBean>): Int {
        val calendar = Calendar.getInstance()
        val app = App.inst
        val start = assets.size - 30
        // For a new user with more than 30 entries, today becomes the date of the entry 30 from
        // the end plus the time since first launch, so at first launch entries newer than that one
        // are hidden. Otherwise the calendar keeps the device's current date.
        if (app.isNewUser && start > 0) {
            val nextDate = assets[start].date
            val parsed = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(nextDate.toString())
            val diff = System.currentTimeMillis() - app.firstLaunchTime
            calendar.timeInMillis = parsed!!.time + diff
        }
        // Encodes the date as yyyyMMdd; Calendar.MONTH is zero-based, hence the +1.
        return calendar[Calendar.YEAR] * 10000 + (calendar[Calendar.MONTH] + 1) * 100 + calendar[Calendar.DAY_OF_MONTH]
    }

    private fun filterFutureDates(assets: List<MaterialBean>): List<MaterialBean> {
        val today = todayDate(assets)
        var end = 0
        // The list is ordered newest first, so future-dated entries form a prefix; end counts
        // them, e.g. dates today+2, today+1, today give end = 2.
        while (end < assets.size && assets[end].date > today) {
            end++
        }
        // Rotation runs only when no entry is in the future; otherwise the result is a subList
        // view of assets without that prefix.
        val result: List<MaterialBean> = if (end == 0) {
            val mutable = assets.toMutableList()
            fillLoopAssets(today, mutable)

            mutable
        } else assets.subList(end, assets.size)
        return result
    }

    @Throws(IOException::class)
    private fun parseAndFilter(json: String): List<MaterialBean> {
        val list = Gson().fromJson<List<MaterialBean>>(
            json,
            object : TypeToken<ArrayList<MaterialBean>>() {}.type
        )
        return filterFutureDates(list)
    }

    @Throws(IOException::class)
    private fun saveLoopAssets(assets: List<MaterialBean>, gson: Gson) {
        var temp = CacheFiles.getLoopAssetsBak()
        val cache = CacheFiles.getLoopAssets()
        try {
            // The JSON is written in full to the backup file before the cache is deleted and
            // replaced by renaming, so a failed write leaves the previous cache in place and
            // removes the partial backup.
            temp.delete()
            FileUtils.writeText(temp, gson.toJson(assets))
            if (cache.exists()) {
                cache.delete()
            }
            FileUtils.rename(temp, cache)
        } catch (e: IOException) {
            temp.delete()
        }
    }

    // 将列表末尾未存档的 count 个模型移到头部，并更新其标签和日期
    private fun rotateLoopEntries(
        assets: MutableList<MaterialBean>,
        count: Int,
        today: Int
    ) {
        // Walking backward from the end, removing index i does not shift the indices still to
        // visit. Each picked entry is inserted at position 0 of toInsert, so the moved block keeps
        // its original relative order.
        val toInsert = mutableListOf<MaterialBean>()
        val archiveMap = archiveMapById()
        var archiveCount = 0
        var i = assets.lastIndex
        var loopCount = 0
        while (loopCount < count && i >= 0) {
            val asset = assets[i]
            // Entries with a saved archive are skipped and do not count toward count.
            if (!archiveMap.containsKey(asset.mapId)) {
                when (asset.tag) {
                    2 -> {
                        asset.tag = 3
                    }

                    else -> {
                        // archiveCount counts consecutive moved entries with a nonzero tag. After
                        // two of them, the next entry whose tag is not 2 is forced to 0, which
                        // resets the count; moved tags 1, 1, 1 become 1, 1, 0.
                        if (archiveCount >= 2) {
                            asset.tag = 0
                        }
                    }
                }
                archiveCount = if (asset.tag == 0) 0 else archiveCount + 1
                asset.date = today
                toInsert.add(0, asset)
                assets.removeAt(i)
                loopCount++
            }
            i--
        }
        assets.addAll(0, toInsert)
    }

    private fun archiveMapById(): Map<Int, UserArchiveModel> {
        // Runs a synchronous database read on the calling thread; if two archives share a mapId,
        // the later one wins.
        val query = UserService.selectAllSync()
        val map = ArrayMap<Int, UserArchiveModel>(query.size)
        for (archive in query) {
            map[archive.mapId] = archive
        }
        return map
    }

    fun mergeNewBeans(oldList: MutableList<MaterialBean>, newList: List<MaterialBean>) {
        if (newList.isEmpty()) {
            return
        }
        // Both lists are newest first. newList entries are inserted at the front in order until
        // one matches the original top's mapId or is older than it; top date d with newList d+2,
        // d+1, top inserts two. oldList must be non-empty. Each insert grows oldList, so the loop
        // ends on newList's length or a break.
        val top = oldList[0]
        var i = 0
        while (i < oldList.size && i < newList.size) {
            val nextBean = newList[i]
            if(top.mapId == nextBean.mapId) {
                break
            }
            if(top.date > nextBean.date) {
                break
            }
            oldList.add(i,nextBean)
            i++
        }
    }
}
