package app.utils

import com.cyroren.nodraw3d.bean.Category

/**
 * Any drawMode outside 0 to 12 throws IllegalArgumentException.
 */
fun Category.localizedName(): String = when (DrawSettings.drawMode) {
    2 -> nameEng
    3 -> nameKr
    1 -> nameZhCN
    0 -> nameZhHK
    // Modes 4 to 12 fall back to English when their field is empty; modes 0 to 3 return their
    // field as is.
    4 -> nameDe.ifEmpty { nameEng }
    5 -> nameEs.ifEmpty { nameEng }
    6 -> nameFr.ifEmpty { nameEng }
    7 -> nameIt.ifEmpty { nameEng }
    8 -> nameJp.ifEmpty { nameEng }
    9 -> namePt.ifEmpty { nameEng }
    10 -> nameRo.ifEmpty { nameEng }
    11 -> nameRu.ifEmpty { nameEng }
    12 -> nameUk.ifEmpty { nameEng }
    else -> throw IllegalArgumentException("语言参数异常")
}
