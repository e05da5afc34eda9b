/*
 * Wraps a URLSpan so a tap opens the in-app policy dialog, the privacy variant when the wrapped
 * URL contains "private", ignoring taps within 500 ms.
 */
package com.ixtafen.ads

import android.os.SystemClock
import android.text.style.URLSpan
import android.view.View

internal class DebouncedLinkSpan(
    private val original: URLSpan,
    url: String,
) : URLSpan(url) {
    private var lastClickTime = 0L

    override fun onClick(widget: View) {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime > 500) {
            showPolicyDialog(widget.context, original.url.contains("private"))
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }
}
