/*
 * Holds a set of listeners and runs a caller-supplied action on each one when notified; adding a
 * listener that is already present changes nothing.
 */
package app.time

import java.util.concurrent.CopyOnWriteArraySet

open class CallbackSet<CALL> {
    private val listeners = CopyOnWriteArraySet<CALL>()

    fun addListener(listener: CALL) = listeners.add(listener)

    fun removeListener(listener: CALL) = listeners.remove(listener)

    /**@param expression 具体回调函数
     */
    fun notifyListeners(
        force: Boolean = true,
        expression: (CALL) -> Unit,
    ) {
        if (listeners.isEmpty()) return
        // The copy-on-write set iterates over a snapshot, so listeners added or removed inside
        // expression do not affect this pass.
        for (listener in listeners) {
            expression(listener)
        }
    }
}
