package util

import java.util.concurrent.Executors

/** Background work of the ad card: one pool for playback set-up and image loading. */
object ThreadUtils {
    /**
     * A cached pool reuses idle threads and starts new ones without limit when all are busy.
     */
    private val pool = Executors.newCachedThreadPool()

    @JvmStatic
    fun execute(task: Runnable) {
        pool.execute(task)
    }

    /**
     * Same as execute.
     */
    @JvmStatic
    fun runAsync(task: Runnable) = execute(task)
}
