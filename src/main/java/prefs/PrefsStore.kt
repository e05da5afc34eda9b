/*
 * Holds one store over the ew.general.parameters preferences, created lazily on the first
 * getInstance, so App.inst must exist by then.
 */
package prefs

import android.content.Context
import android.content.SharedPreferences
import com.cyroren.nodraw3d.App

/** The SDK's general parameters, kept across launches. */
class PrefsStore private constructor(private val prefs: SharedPreferences) {
    /**
     * A stored null still yields defaultValue.
     */
    fun getString(key: String, defaultValue: String): String = prefs.getString(key, defaultValue) ?: defaultValue

    companion object {
        private val store by lazy { PrefsStore(App.inst.getSharedPreferences("ew.general.parameters", Context.MODE_PRIVATE)) }

        @JvmStatic
        fun getInstance() = store
    }
}
