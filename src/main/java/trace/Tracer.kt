package trace

import android.os.Trace

/** Marks a section in the system trace. */
object Tracer {
    @JvmStatic
    fun begin(name: String) = Trace.beginSection(name)

    @JvmStatic
    fun end(name: String) = Trace.endSection()
}
