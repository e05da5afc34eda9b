package c0

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.cyroren.nodraw3d.App
import com.cyroren.nodraw3d.bean.MaterialBean
import utils.CacheFiles
import utils.CloseUtils
import java.io.File

/**
 * Loads a material's preview: the preview Unity saved for the user's work on it, or else the
 * material's bundled preview (assets/preview/<mapId>.png).
 */
class MaterialTracker {
    fun load(bean: MaterialBean): Bitmap {
        // The saved preview is used only when archive > 0, the file exists and it decodes.
        // Otherwise the bundled preview is read.
        if (bean.archive > 0) {
            val file = File(CacheFiles.getPreviewFilePath(bean.mapId, bean.archive))
            if (file.exists()) {
                BitmapFactory.decodeFile(file.absolutePath)?.let {
                    // lastModified changes only when the saved preview is used.
                    bean.lastModified = file.lastModified()
                    return it
                }
            }
        }
        // A missing asset throws IOException; an asset that cannot be decoded throws
        // NullPointerException.
        val stream = App.inst.assets.open("preview/${bean.mapId}.png")
        try {
            return BitmapFactory.decodeStream(stream)
                ?: throw NullPointerException("read preview ${bean.mapId} is Null")
        } finally {
            CloseUtils.close(stream)
        }
    }
}
