/*
 * Reads screen facts from a Context's resources: the status-bar height, whether the screen size
 * class is large or above, and whether the orientation is portrait.
 */
package app.time

import android.content.Context
import android.content.res.Configuration

/**
 * 显示屏幕相关的工具类
 * 1、获取状态栏高度
 * 2、判断是否为大屏
 * 3、判断是否为竖屏
 */
object ScreenUtils {
    /**
     * 获取状态栏高度
     */
    fun getStatusBarHeight(context: Context): Int {
        var result = 0
        try {
            // Looks up the platform's internal status_bar_height resource id by reflection; any
            // failure leaves the result at 0.
            val clz = Class.forName("com.android.internal.R\$dimen")
            val dimen = clz.newInstance()
            val field = clz.getField("status_bar_height")
            val height = field[dimen].toString().toInt()
            result = context.resources.getDimensionPixelSize(height)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * 判断是否为平板
     */
    fun isLargeScreen(context: Context): Boolean {
        // The mask isolates the size class before comparing, so both large and xlarge screens
        // return true.
        return context.resources.configuration.screenLayout and
            Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    /**
     * 判断设备是否为竖屏
     */
    fun isPortrait(context: Context): Boolean {
        return context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }
}
