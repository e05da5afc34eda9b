/*
 * Serves status values for analytics by layering a fixed global map over two named status pools.
 * On first access it records locale language, region, platform and today's date string. It then
 * registers with AnalyticsHub so that parameter changes reach onParamChanged. Writes go only to
 * the general pool.
 */
package app.analytics2

import app.status.StatusMap
import app.status.StatusPool
import app.status.StatusStore
import app.listeners.StatusListener
import app.dates.DateUtil
import java.util.Date
import java.util.Locale

object Analytics: StatusStore(), StatusListener {
    private val globalStatus = StatusMap()
    private val statusPool = StatusPool("ew_status_pool")
    private val dailyStatusPool = StatusPool("ew_daily_status_pool")

    init {
        val lang = Locale.getDefault().language
        globalStatus.putString("language", lang)
        val country = Locale.getDefault().country
        globalStatus.putString("region", country)
        globalStatus.putString("platform", "android")
        globalStatus.putString("date", DateUtil.getDateString(Date()))
        AnalyticsHub.statusListeners.add(this)
    }

    override fun onParamChanged(key: String, newValue: Any, oldValue: Any?, statusPool: StatusStore?) {
        // Only an InstallDate change is acted on, and an unparsable date leaves any earlier days
        // value as it was.
        if (key == "InstallDate") {
            val s = newValue.toString()
            val date = DateUtil.parseDate(s)
            if (date != null) {
                globalStatus.putInt("days",DateUtil.daysBetween(date, Date()))
            }
        }
    }

    /**
     * The first non-null result wins, so a global key such as date shadows the same key in either
     * pool.
     */
    override fun get(key: String): Any? {
        return globalStatus.get(key)
            ?: dailyStatusPool.get(key)
            ?: statusPool.get(key)
    }

    override fun <T> put(
        key: String,
        value: T
    ) {
        statusPool.put(key, value)
    }
}
