/*
 * File helpers that create parent folders before writing, turn a failed rename into an
 * IOException, overwrite on copy, and copy streams while closing both.
 */
package files

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

object FileUtils {
    @JvmStatic
    fun writeText(file: File, text: String) {
        file.parentFile?.mkdirs()
        file.writeText(text)
    }

    @JvmStatic
    fun rename(from: File, to: File) {
        if (!from.renameTo(to)) throw IOException("Cannot rename $from to $to")
    }

    @JvmStatic
    fun copyFile(from: File, to: File) {
        from.copyTo(to, true)
    }

    /** Copies the stream and closes both ends; returns the number of bytes copied. */
    @JvmStatic
    fun copy(input: InputStream, output: OutputStream?): Long {
        // A null output throws before the input is used or closed.
        if (output == null) throw IOException("No output stream")
        return input.use { i -> output.use { o -> i.copyTo(o) } }
    }
}
