/*
 * Parses an HTML string into styled text, using the legacy mode flag on API 24 and later and the
 * older one-argument call before that.
 */
package app.utils

import android.os.Build
import android.text.Html
import android.text.Spanned

fun fromHtmlCompat(str: String): Spanned {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY)
    } else {
        Html.fromHtml(str)
    }
}
