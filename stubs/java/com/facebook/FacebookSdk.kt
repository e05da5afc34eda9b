// Stand-in for the Facebook SDK's initializer (an ad and analytics SDK).
package com.facebook

object FacebookSdk {
    /**
     * Does nothing here.
     */
    @JvmStatic fun sdkInitialize(context: android.content.Context) {}
}
