// Stand-in for an obfuscated BouncyCastle raw key agreement (init with the private key, agreement size,
// then compute the shared value into a buffer).
package org.bouncycastle.crypto

interface f0_2 {
    fun init(params: h_2)

    /** Byte length of the shared value. */
    fun j(): Int

    /** Writes the value agreed with the peer's public key [h] to [shared] from [offset]. */
    fun e(h: h_2, shared: ByteArray, offset: Int)
}
