/*
 * Models a dotted version number and compares it part by part. The first three numbers become
 * major, minor and patch, with -1 for any that are missing. Any further numbers are kept apart and
 * count only for equality and hashing. Ordering checks stop at the first part that differs.
 */
package app.metadata

abstract class BinaryVersion(
    vararg val numbers: Int,
) {
    val major: Int
    val minor: Int
    private val patch: Int
    private val extraNumbers: List<Int>

    init {
        // Missing parts default to -1, so a version built from just 1 acts as 1.-1.-1 and
        // isAtLeast(1, 0, 0) returns false.
        major = numbers.getOrNull(0) ?: -1
        minor = numbers.getOrNull(1) ?: -1
        patch = numbers.getOrNull(2) ?: -1
        extraNumbers = if (numbers.size > 3) numbers.drop(3) else emptyList()
    }

    fun isAtLeast(major: Int, minor: Int, patch: Int): Boolean {
        if (this.major > major) return true
        if (this.major < major) return false

        if (this.minor > minor) return true
        if (this.minor < minor) return false

        return this.patch >= patch
    }

    fun isAtLeastVersion(version: BinaryVersion): Boolean {
        return isAtLeast(version.major, version.minor, version.patch)
    }

    fun isLessThan(major: Int, minor: Int, patch: Int): Boolean {
        if (this.major < major) return true
        if (this.major > major) return false

        if (this.minor < minor) return true
        if (this.minor > minor) return false

        return this.patch < patch
    }

    override fun equals(other: Any?): Boolean {
        if (other == null || javaClass != other.javaClass) return false
        other as BinaryVersion
        return major == other.major &&
                minor == other.minor &&
                patch == other.patch &&
                extraNumbers == other.extraNumbers
    }

    /**
     * With major 0 the minors must match exactly. Otherwise the majors must match and ourVersion's
     * minor may be newer: 1.2 is compatible with ourVersion 1.3 but not with 1.1 or 2.2.
     */
    protected fun isCompatibleWith(ourVersion: BinaryVersion): Boolean {
        return if (major == 0) {
            ourVersion.major == 0 && minor == ourVersion.minor
        } else {
            major == ourVersion.major && minor <= ourVersion.minor
        }
    }

    override fun hashCode(): Int {
        var result = major
        result += 31 * result + minor
        result += 31 * result + patch
        result += 31 * result + extraNumbers.hashCode()
        return result
    }

    override fun toString(): String {
        // Only the leading known parts (before the first -1) are printed
        val filtered = numbers.takeWhile { it != -1 }.toList()
        return if (filtered.isEmpty()) "unknown" else filtered.joinToString(".")
    }

    companion object Constants
}
