package c0

import android.app.Activity
import android.content.ContentValues
import android.graphics.Bitmap
import android.provider.MediaStore
import java.io.File

object MediaSaver {
    /**
     * Writes the picture as a PNG to path and adds it to the gallery; returns the saved path, or an
     * empty string when there was nothing to save.
     */
    @JvmStatic
    fun saveBitmap(activity: Activity, bitmap: Bitmap?, title: String, description: String, path: String): String {
        // With a null bitmap nothing is written and the empty string is returned.
        if (bitmap == null) return ""
        val file = File(path)
        file.parentFile?.mkdirs()
        // PNG is lossless, so the quality value 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.TITLE, title)
            put(MediaStore.Images.Media.DESCRIPTION, description)
            put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        }
        // If the gallery insert fails, the file is still saved and its path is returned.
        val uri = activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return file.absolutePath
        // The gallery entry gets a copy of the file's bytes, and the file at path stays.
        activity.contentResolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } }
        return file.absolutePath
    }
}
