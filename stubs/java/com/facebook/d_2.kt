// Stand-in for the Facebook SDK's initializer (an ad and analytics SDK).
package com.facebook

object d_2 {
    @JvmStatic fun A(context: android.content.Context) {}
}
