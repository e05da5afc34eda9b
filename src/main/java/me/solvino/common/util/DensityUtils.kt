package me.solvino.common.util

import android.content.res.Configuration
import android.content.res.Resources
import android.view.Window

/** Screen sizes and dp conversion, from the system display metrics. */
object DensityUtils {
    /**
     * These are system metrics, so a density set on the app's own resources is not seen here.
     */
    private val metrics get() = Resources.getSystem().displayMetrics

    @JvmStatic
    fun dp2px(dp: Float): Int = (dp * metrics.density + 0.5f).toInt()

    @JvmStatic
    fun dpToPx(dp: Float): Int = dp2px(dp)

    @JvmStatic
    fun dpToPx(dp: Int): Int = dp2px(dp.toFloat())

    @JvmStatic
    fun getScreenWidth(): Int = metrics.widthPixels

    /** The width of the display the window is on. */
    @JvmStatic
    fun getScreenWidth(window: Window): Int = window.context.resources.displayMetrics.widthPixels

    /** Wider than 16:9 in landscape terms, e.g. a tablet or a foldable. */
    @JvmStatic
    fun isWideScreen(): Boolean = metrics.widthPixels * 16 > metrics.heightPixels * 9 + metrics.heightPixels

    @JvmStatic
    fun isLargeScreen(): Boolean {
        // Only the size bits of screenLayout are compared.
        val layout = Resources.getSystem().configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        return layout >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    /**
     * The same test as isLargeScreen.
     */
    @JvmStatic
    fun isTablet(): Boolean = isLargeScreen()
}
