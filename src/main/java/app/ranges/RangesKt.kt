package app.ranges

/**
 * Returns minimumValue when this is smaller, so 3.coerceAtLeast(5) is 5 and 7.coerceAtLeast(5)
 * stays 7.
 */
fun Int.coerceAtLeast(minimumValue: Int): Int {
    return RangesBase.coerceAtLeast(this, minimumValue)
}

/**
 * Ensures that this value is not less than the specified [minimumValue].
 *
 * @return this value if it's greater than or equal to the [minimumValue] or the [minimumValue] otherwise.
 */
fun Long.coerceAtLeast(minimumValue: Long): Long {
    return RangesBase.coerceAtLeast(this, minimumValue)
}

/**
 * Ensures that this value is not greater than the specified [maximumValue].
 *
 * @return this value if it's less than or equal to the [maximumValue] or the [maximumValue] otherwise.
 */
fun Int.coerceAtMost(maximumValue: Int): Int {
    return RangesBase.coerceAtMost(this, maximumValue)
}

/**
 * Ensures that this value is not greater than the specified [maximumValue].
 *
 * @return this value if it's less than or equal to the [maximumValue] or the [maximumValue] otherwise.
 */
fun Long.coerceAtMost(maximumValue: Long): Long {
    return RangesBase.coerceAtMost(this, maximumValue)
}

/**
 * Ensures that this value lies in the specified range [minimumValue]..[maximumValue].
 *
 * @return this value if it's in the range, or [minimumValue] if this value is less than [minimumValue], or [maximumValue] if this value is greater than [maximumValue].
 */
fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
    // Throws IllegalArgumentException when minimumValue exceeds maximumValue, whatever this value
    // is.
    return RangesBase.coerceIn(this, minimumValue, maximumValue)
}

/**
 * Descending with step -1 and including to, so 5 downTo 5 yields just 5 and 3 downTo 5 is empty.
 */
infix fun Int.downTo(to: Int): IntProgression {
    return RangesBase.downTo(this, to)
}

/**
 * Creates a range from this value to the specified [to] value not including [to] value itself (exclusive).
 *
 * The returned range is empty if the specified [to] value is less than or equal to this value.
 */
infix fun Int.until(to: Int): IntRange {
    // A to of Int.MIN_VALUE always gives IntRange.EMPTY, since no Int lies below it.
    return RangesBase.until(this, to)
}
