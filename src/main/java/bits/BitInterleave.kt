package bits

import org.bouncycastle.math.raw.Interleave

object BitInterleave {
    // Spreads the bits of x's first count words over twice as many words of z (bit i to bit 2i):
    // a GF(2) polynomial's square before reduction.
    fun interleave(count: Int, x: LongArray, z: LongArray) = Interleave.expand64To128(x, 0, count, z, 0)
}
