/*
 * Each from* method fills a ByteBuffer of the type's size, big-endian by default, and the to*
 * methods read the same order back. So fromInt(1) gives 0,0,0,1, and toInt of those bytes gives 1.
 */
package me.solvino.common.base

import java.nio.ByteBuffer

/** Big-endian bytes of the primitive types, and back. */
object ByteUtils {
    @JvmStatic fun fromInt(v: Int): ByteArray = ByteBuffer.allocate(4).putInt(v).array()
    @JvmStatic fun fromLong(v: Long): ByteArray = ByteBuffer.allocate(8).putLong(v).array()
    @JvmStatic fun fromShort(v: Short): ByteArray = ByteBuffer.allocate(2).putShort(v).array()
    @JvmStatic fun fromFloat(v: Float): ByteArray = ByteBuffer.allocate(4).putFloat(v).array()
    @JvmStatic fun fromDouble(v: Double): ByteArray = ByteBuffer.allocate(8).putDouble(v).array()
    @JvmStatic fun fromBool(v: Boolean): ByteArray = byteArrayOf(if (v) 1 else 0)

    /**
     * Reads only the leading bytes; too few bytes throw BufferUnderflowException.
     */
    @JvmStatic fun toInt(b: ByteArray): Int = ByteBuffer.wrap(b).int
    /**
     * Reads b[offset] to b[offset+3]; an offset+4 past the end throws.
     */
    @JvmStatic fun toIntAt(b: ByteArray, offset: Int): Int = ByteBuffer.wrap(b, offset, 4).int
    @JvmStatic fun toLong(b: ByteArray): Long = ByteBuffer.wrap(b).long
    @JvmStatic fun toShort(b: ByteArray): Short = ByteBuffer.wrap(b).short
    @JvmStatic fun toFloat(b: ByteArray): Float = ByteBuffer.wrap(b).float
    @JvmStatic fun toDouble(b: ByteArray): Double = ByteBuffer.wrap(b).double
    /**
     * Any nonzero byte is true, matching the 1 or 0 that fromBool writes.
     */
    @JvmStatic fun toBool(b: Byte): Boolean = b.toInt() != 0
}
