/*
 * Converts an ARGB color integer into a `#` plus six-digit RGB hex string.
 */
package app.time

object ColorUtils {
    /**
     * 将颜色数值转换为十六进制颜色字符串
     * @param color 颜色参数值（4字节位，透明度+RGB颜色值）
     * @return #xxxxxx 样式
     */
    fun toHexColorString(color: Int): String {
        val sb = StringBuilder()
        sb.append('#')
        // The alpha byte is dropped and hex is lowercase: 0xFF00FF00 gives "ff00", which the
        // padding below turns into "#00ff00".
        val c = (color and 0x00FFFFFF).toString(16)
        if (c.length < 6) {
            val i = 6 - c.length
            for (ii in 0 until i) {
                sb.append(0)
            }
        }
        sb.append(c)
        return sb.toString()
    }
}
