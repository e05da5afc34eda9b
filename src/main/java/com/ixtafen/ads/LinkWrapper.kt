/*
 * Maps each URLSpan to a DebouncedLinkSpan with the same URL.
 */
package com.ixtafen.ads

import android.text.style.URLSpan

internal object LinkWrapper : (URLSpan) -> URLSpan {
    override fun invoke(span: URLSpan): URLSpan {
        return DebouncedLinkSpan(span, span.url)
    }
}
