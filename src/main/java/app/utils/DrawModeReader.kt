package app.utils

import android.content.Context

/** The language the topic titles are shown in, from the app's locale (see Category.localizedName). */
object DrawModeReader {
    fun readDrawMode(context: Context): Int {
        // Only the first locale counts.
        val locale = context.resources.configuration.locales[0]
        // Chinese in China or in Hans script gives 1, other Chinese gives 0, and any unlisted
        // language gives 2.
        return when (locale.language) {
            "zh" -> if (locale.country == "CN" || locale.script == "Hans") 1 else 0
            "ko" -> 3
            "de" -> 4
            "es" -> 5
            "fr" -> 6
            "it" -> 7
            "ja" -> 8
            "pt" -> 9
            "ro" -> 10
            "ru" -> 11
            "uk" -> 12
            else -> 2
        }
    }
}
