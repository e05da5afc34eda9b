/*
 * Walks from first toward last by step and returns last exactly once. pending starts false when
 * the direction cannot reach last; for example, 5 to 1 with step 1 yields nothing.
 */
package app.ranges

import java.util.NoSuchElementException

class IntRangeIterator(
    first: Int,
    private val last: Int,
    private val step: Int
) : IntIterator() {
    private var pending = if (step > 0) first <= last else first >= last

    private var current: Int = if (pending) first else last

    override fun hasNext(): Boolean {
        return pending
    }

    override fun nextInt(): Int {
        val next = current
        if (next == last) {
            if (pending) pending = false
            else throw NoSuchElementException()
        } else { current += step }
        return next
    }
}
