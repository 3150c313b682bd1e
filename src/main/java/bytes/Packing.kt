/*
 * Writes an Int into four bytes, most significant first, at offset.
 */
package bytes

import org.bouncycastle.util.Pack

object Packing {
    fun intToBigEndian(value: Int, offset: Int, bytes: ByteArray) = Pack.intToBigEndian(value, bytes, offset)
}
