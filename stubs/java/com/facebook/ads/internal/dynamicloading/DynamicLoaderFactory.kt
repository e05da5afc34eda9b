// Stand-in for Facebook Audience Network's loader (an ad network).
package com.facebook.ads.internal.dynamicloading

object DynamicLoaderFactory {
    /**
     * Empty: does nothing.
     */
    @JvmStatic fun initialize(context: android.content.Context, settings: Any?, listener: Any?, debug: Boolean) {}
}
