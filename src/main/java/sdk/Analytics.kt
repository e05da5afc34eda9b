package sdk

import ads.provider.StringResolver
import com.cyroren.nodraw3d.App

/** Remote switches (such as banner_ad); the values the app ships with are string resources. */
object Analytics {
    /**
     * Looks the key up by resource name through App.inst, so App must already be created.
     */
    @JvmStatic
    fun getString(key: String): String = StringResolver(App.inst).getStringByName(key)
}
