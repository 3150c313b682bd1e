// Stand-in for an obfuscated field-arithmetic helper (X25519 field and little-endian packing).
package com.google.android.gms.internal.measurement

import org.bouncycastle.util.Pack

object r0_2 {
    // --- members used by app.util.SharedUtils (branch shared): little-endian packing ---

    // The 32-bit little-endian word at off.
    fun N(off: Int, bs: ByteArray): Int = Pack.littleEndianToInt(bs, off)

    // The 24-bit little-endian value at off.
    fun M(off: Int, bs: ByteArray): Int = Pack.littleEndianToInt_Low(bs, off, 3)

    // Writes the low 56 bits of n little-endian at off.
    fun c0(off: Int, n: Long, bs: ByteArray) {
        for (i in 0 until 7) bs[off + i] = (n ushr (8 * i)).toByte()
    }

    // Writes n little-endian at off.
    fun Z(n: Int, off: Int, bs: ByteArray) = Pack.intToLittleEndian(n, bs, off)

    // Reads count little-endian words from the start of bs into z.
    fun O(count: Int, bs: ByteArray, z: IntArray) = Pack.littleEndianToInt(bs, 0, z, 0, count)

    // --- end of members used by SharedUtils ---
}
