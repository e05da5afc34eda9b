package app.storage

import okhttp3.Response
import java.io.File

object ResponseFileWriter {
    /** Writes a successful response body to file (dir is created first); false otherwise. */
    fun writeResponseToFile(response: Response, file: File, dir: File): Boolean = response.use {
        val body = it.body()
        // use closes the response on every path, including this early return.
        if (!it.isSuccessful || body == null) return false
        dir.mkdirs()
        file.outputStream().use { out -> body.byteStream().copyTo(out) }
        // A zero-length file counts as failure.
        file.length() > 0
    }
}
