/*
 * Write-only helpers. Each put fetches the analytics.properties preferences from App.inst again
 * and applies one edit asynchronously, so the caller does not wait for the disk write.
 */
package storage

import android.content.Context
import com.cyroren.nodraw3d.App

/** The user properties last set, kept across launches. */
object PropertyStore {
    /**
     * This is a getter, not a field, so the file is looked up on every put.
     */
    private val prefs get() = App.inst.getSharedPreferences("analytics.properties", Context.MODE_PRIVATE)

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()
    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()
    fun putFloat(key: String, value: Float) = prefs.edit().putFloat(key, value).apply()
    fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()
}
