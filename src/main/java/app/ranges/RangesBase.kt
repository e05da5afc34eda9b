/*
 * Static helpers behind the Int and Long extension functions. The coerce functions clamp a value
 * to a bound, and coerceIn throws IllegalArgumentException when the minimum exceeds the maximum.
 * downTo builds a step -1 progression. until ends at to - 1, so 3 until 3 gives the empty 3..2.
 * When to is Int.MIN_VALUE, until returns EMPTY instead, because to - 1 would overflow to
 * Int.MAX_VALUE.
 */
package app.ranges

internal open class RangesBase : RangesSupport() {
    companion object {
        fun coerceAtLeast(value: Int, minimumValue: Int): Int {
            return if (value < minimumValue) minimumValue else value
        }

        fun coerceAtLeast(value: Long, minimumValue: Long): Long {
            return if (value < minimumValue) minimumValue else value
        }

        fun coerceAtMost(value: Int, maximumValue: Int): Int {
            return if (value > maximumValue) maximumValue else value
        }

        fun coerceAtMost(value: Long, maximumValue: Long): Long {
            return if (value > maximumValue) maximumValue else value
        }

        fun coerceIn(value: Int, minimumValue: Int, maximumValue: Int): Int {
            if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
            if (value < minimumValue) return minimumValue
            if (value > maximumValue) return maximumValue
            return value
        }

        fun downTo(from: Int, to: Int): IntProgression {
            return IntProgression.fromClosedRange(from, to, -1)
        }

        fun until(from: Int, to: Int): IntRange {
            return if (to <= Int.MIN_VALUE) IntRange.EMPTY else IntRange(from, to - 1)
        }
    }
}
