/*
 * Decides whether a date is a holiday. It first checks an in-memory day-of-month bit mask, then a
 * holiday list kept in preferences.
 */
package app.time

import prefs.PrefsStore
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

internal object HolidayChecker {
    private var holidayBits: Long = 0

    /**
     * 判断传入的日期是否为节假日
     */
    fun isHoliday(calendar: Calendar): Boolean {
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        if (holidayBits and (1L shl day) != 0L) return true
        val value = PrefsStore.getInstance().getString("ewHolidays", "[]")
        val holiday = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(calendar.time)
        // A plain substring search for the eight-digit yyyyMMdd form in the stored text, which
        // defaults to "[]".
        return value.contains(holiday)
    }
}
