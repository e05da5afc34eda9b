package com.ixtafen.ads

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

class NetworkGatedExecutor : Executor {
    private val queue = CopyOnWriteArrayList<Runnable>()

    init {
        // The executor registers itself as a network listener once, at construction. Queued work
        // is flushed when a network becomes available.
        addNetworkListener(QueueFlushCallback(this))
    }

    private class QueueFlushCallback(private val executor: NetworkGatedExecutor) : (Boolean) -> Unit {

        override fun invoke(available: Boolean) {
            if (available && executor.queue.isNotEmpty()) {
                // Commands run on the network callback thread; each is removed as it runs, so
                // commands added while the loop is running stay queued.
                executor.queue.forEach { executor.queue.remove(it); it.run() }
            }
        }
    }

    override fun execute(command: Runnable) {
        if (networkAvailable) {
            // Runs synchronously on the caller's thread, not on a worker thread.
            command.run()
        } else {
            queue.add(command)
        }
    }
}
