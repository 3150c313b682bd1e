// Stand-in for an obfuscated helper in gms measurement: the halves of X25519 field element decoding
// and encoding that bcprov's X25519Field keeps private.
package com.google.android.gms.internal.measurement

import org.bouncycastle.math.ec.rfc7748.X25519Field

object r0_2 {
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
}
