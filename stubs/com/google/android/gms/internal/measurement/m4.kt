// Stand-in for an obfuscated helper in gms measurement: the parts of field arithmetic mod
// 2^448 - 2^224 - 1 on 16 limbs of 28 bits that bcprov's X448Field keeps private.
package com.google.android.gms.internal.measurement

import org.bouncycastle.math.ec.rfc7748.X448Field

object m4 {
    /** Decodes the 7 bytes at [off] of [bs] into the 2 limbs at [zOff] of [z]. */
    fun n(off: Int, zOff: Int, bs: ByteArray, z: IntArray) {
        val bytes = ByteArray(56)
        System.arraycopy(bs, off, bytes, 0, 7)
        val limbs = X448Field.create()
        X448Field.decode(bytes, 0, limbs)
        System.arraycopy(limbs, 0, z, zOff, 2)
    }

    /**
     * Folds the bits above 448 back in and adds [x] * (2^224 + 1), that is x * 2^448 - x * p, with
     * carries. P(z, 1) then P(z, -1) leave z fully reduced below p.
     */
    fun P(z: IntArray, x: Int) {
        val top = z[15]
        val t = (top ushr 28) + x
        var cc = t.toLong()
        for (i in 0 until 15) {
            if (i == 8) cc += t
            cc += z[i].toLong() and 0xffffffffL
            z[i] = cc.toInt() and 0x0fffffff
            cc = cc shr 28
        }
        z[15] = (top and 0x0fffffff) + cc.toInt()
    }
}
