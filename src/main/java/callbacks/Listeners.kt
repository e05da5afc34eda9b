package callbacks

import java.util.concurrent.CopyOnWriteArrayList

/** A set of listeners that are all told the same thing. */
class Listeners<T> {
    private val listeners = CopyOnWriteArrayList<T>()

    fun add(listener: T) {
        listeners.add(listener)
    }

    /**
     * Copy-on-write, so a listener added during a notify is not told this time.
     */
    fun notifyListeners(action: T.() -> Unit) = listeners.forEach { it.action() }
}
