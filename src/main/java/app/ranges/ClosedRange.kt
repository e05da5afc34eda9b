/*
 * Inclusive bounds; contains checks both ends, and a start above endInclusive means the range is
 * empty.
 */
package app.ranges

interface ClosedRange<T : Comparable<T>> {
    val start: T
    val endInclusive: T

    operator fun contains(value: T): Boolean {
        return value >= start && value <= endInclusive
    }

    fun isEmpty(): Boolean {
        return start > endInclusive
    }
}
