package cache

import java.io.File
import java.io.InputStream
import java.util.Calendar

/** A list that is downloaded into a cache file and dated yyyyMMdd. */
interface CacheSource {
    /** Writes the downloaded stream to the cache file and closes it. */
    fun writeStream(stream: InputStream, file: File) {
        // The stream is closed even if the copy fails.
        file.parentFile?.mkdirs()
        stream.use { input -> file.outputStream().use { input.copyTo(it) } }
    }

    /** Today as yyyyMMdd: entries dated later are not released yet. */
    fun maxAgeDays(): Int {
        val now = Calendar.getInstance()
        // Computed as year*10000 + month*100 + day. MONTH is zero-based, hence the +1.
        return now[Calendar.YEAR] * 10000 + (now[Calendar.MONTH] + 1) * 100 + now[Calendar.DAY_OF_MONTH]
    }
}
