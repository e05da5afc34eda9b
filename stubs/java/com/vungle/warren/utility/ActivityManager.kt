// Stand-in for Vungle's activity tracker (an ad network).
package com.vungle.warren.utility

class ActivityManager private constructor() {
    fun init(context: android.content.Context) {}

    companion object {
        private val instance = ActivityManager()

        @JvmStatic fun getInstance() = instance
    }
}
