// Stand-in for an obfuscated helper in gms measurement: field arithmetic mod 2^255 - 19 on 10-limb
// elements, handed on to bcprov's X25519Field, and little-endian packing (bcprov's Pack).
package com.google.android.gms.internal.measurement

import org.bouncycastle.math.ec.rfc7748.X25519Field
import org.bouncycastle.util.Pack

object r0_2 {
    // --- X25519 ladder (PayloadHelper) ---

    /** Decodes the 16 bytes at [off] of [bs] into the 5 limbs at [zOff] of [z]. */
    fun K(off: Int, zOff: Int, bs: ByteArray, z: IntArray) {
        val bytes = ByteArray(32)
        System.arraycopy(bs, off, bytes, 0, 16)
        val limbs = X25519Field.create()
        X25519Field.decode(bytes, 0, limbs)
        System.arraycopy(limbs, 0, z, zOff, 5)
    }

    /** Encodes the 5 limbs at [xOff] of [x] into the 16 bytes at [off] of [bs]. */
    fun X(xOff: Int, off: Int, bs: ByteArray, x: IntArray) {
        val limbs = X25519Field.create()
        System.arraycopy(x, xOff, limbs, 0, 5)
        val bytes = ByteArray(32)
        X25519Field.encode(limbs, bytes, 0)
        System.arraycopy(bytes, 0, bs, off, 16)
    }

    fun C(xOff: Int, zOff: Int, x: IntArray, z: IntArray) = X25519Field.copy(x, xOff, z, zOff)

    /** zp = x + y, zm = x - y. */
    fun n(x: IntArray, y: IntArray, zp: IntArray, zm: IntArray) = X25519Field.apm(x, y, zp, zm)

    fun h(x: IntArray, y: IntArray, z: IntArray) = X25519Field.add(x, y, z)

    fun A1(x: IntArray, y: IntArray, z: IntArray) = X25519Field.sub(x, y, z)

    fun P0(x: IntArray, y: IntArray, z: IntArray) = X25519Field.mul(x, y, z)

    /** z = x * (A + 2) / 4 for Curve25519's A = 486662. */
    fun N0(x: IntArray, z: IntArray) = X25519Field.mul(x, 121666, z)

    fun s1(x: IntArray, z: IntArray) = X25519Field.sqr(x, z)

    fun z0(x: IntArray, z: IntArray) = X25519Field.inv(x, z)

    fun X0(z: IntArray) = X25519Field.normalize(z)

    // --- little-endian packing (SharedUtils) ---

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

}
