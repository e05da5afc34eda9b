// Stand-in for Umeng's remote config (an analytics service).
package com.umeng.cconfig

class RemoteConfigSettings private constructor(val autoUpdate: Boolean) {
    class Builder {
        private var autoUpdate = false
        fun setAutoUpdateModeEnabled(enabled: Boolean) = apply { autoUpdate = enabled }
        fun build() = RemoteConfigSettings(autoUpdate)
    }
}

class UMRemoteConfig private constructor() {
    /**
     * Settings are discarded here; Umeng's remote config applies them.
     */
    fun setConfigSettings(settings: RemoteConfigSettings) {}

    companion object {
        private val instance = UMRemoteConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}
