package c0

import java.io.File

object MemoryMonitor {
    /** Available memory in KiB from /proc/meminfo, or -1 when it cannot be read. */
    @JvmStatic
    fun availableMemory(): Int = try {
        // A line reads like "MemAvailable:  123456 kB", so field 1 is the number in KiB. A line
        // that cannot be parsed throws and gives -1.
        File("/proc/meminfo").readLines()
            .firstOrNull { it.startsWith("MemAvailable:") }
            ?.split(Regex("\\s+"))?.get(1)?.toInt() ?: -1
    } catch (e: Exception) {
        -1
    }
}
