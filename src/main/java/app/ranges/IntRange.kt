/*
 * Step-1 progression viewed as a closed range. All empty ranges compare equal and hash to -1, so
 * EMPTY (1..0) equals 5..2. Non-empty ranges compare by first and last.
 */
package app.ranges

class IntRange(
    start: Int, endInclusive: Int
) : IntProgression(start, endInclusive, 1), ClosedRange<Int> {

    override val start get() = first
    override val endInclusive get() = last

    override fun equals(other: Any?): Boolean {
        return other is IntRange && (isEmpty() && other.isEmpty() ||
                first == other.first && last == other.last)
    }

    override fun hashCode(): Int {
        return if (isEmpty()) -1 else (31 * first + last)
    }

    override fun isEmpty(): Boolean {
        return first > last
    }

    override operator fun contains(value: Int) = first <= value && value <= last

    override fun toString(): String = "$first..$last"

    companion object {
        val EMPTY = IntRange(1, 0)
    }
}
