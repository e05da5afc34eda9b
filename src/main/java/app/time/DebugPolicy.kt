/*
 * Reads debug switches from Android system properties by reflection when the object is first used,
 * and exposes them through getters. Any failure yields null or false rather than an exception.
 */
package app.time

import java.util.Calendar

object DebugPolicy {
    /**
     * 调试身份证年龄时间， 无则为null
     */
    private val debugAgeTime: Long? = getIntProperty("debug.ewpolicy.age")?.let {
        val instance = Calendar.getInstance()
        instance.add(Calendar.YEAR, -it)
        instance.time.time
    }

    private val localTimeEnabled = getBooleanProperty("debug.ewpolicy.localTime")

    private val skipAuthEnabled = getBooleanProperty("debug.ewpolicy.skipAuth")

    fun getDebugAgeTime(): Long? = debugAgeTime

    fun getIntProperty(key: String): Int? {
        return try {
            val c = Class.forName("android.os.SystemProperties")
            val m = c.getMethod("get", String::class.java)
            val age = m.invoke(null, key).toString()
            if (age.isNotEmpty()) {
                // A non-numeric value throws here and is caught below, giving null.
                age.toInt()
            } else null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun getBooleanProperty(key: String): Boolean {
        return try {
            val c = Class.forName("android.os.SystemProperties")
            val m = c.getMethod("get", String::class.java)
            // Only "true" in any letter case, or "1", turns a switch on; anything else, including
            // an empty value, is false.
            val value = m.invoke(null, key).toString()
            "true".equals(value, ignoreCase = true) || "1" == value
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 是否强制用于本地时间
     */
    fun isLocalTime(): Boolean = localTimeEnabled

    /**
     * 是否跳过身份认证
     */
    fun isSkipAuth(): Boolean = skipAuthEnabled
}
