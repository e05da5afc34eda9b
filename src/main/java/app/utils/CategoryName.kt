/*
 * Picks a category's display name from its language fields according to the current
 * DrawSettings.drawMode. Modes 4 to 12 fall back to eng when their text is empty, and any mode
 * outside 0 to 12 throws.
 */
package app.utils

import com.cyroren.nodraw3d.bean.Category

fun Category.localizedName(): String = when (DrawSettings.drawMode) {
    2 -> eng
    3 -> koKR
    1 -> zhCN
    0 -> zhHK
    4 -> de.ifEmpty { eng }
    5 -> es.ifEmpty { eng }
    6 -> fr.ifEmpty { eng }
    7 -> it.ifEmpty { eng }
    8 -> jp.ifEmpty { eng }
    9 -> pt.ifEmpty { eng }
    10 -> ro.ifEmpty { eng }
    11 -> ru.ifEmpty { eng }
    12 -> uk.ifEmpty { eng }
    else -> throw IllegalArgumentException("语言参数异常")
}
