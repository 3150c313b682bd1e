// Stand-in for ktor-io's obfuscated writer channel r_2: a ByteWriteChannel over a ktor ByteChannel,
// whose reader side receives the bytes written here.
package io.ktor.utils.io

import java.nio.ByteBuffer

class r_2(private val target: ByteChannel) : ByteWriteChannel by target {
    /** Lets [block] fill a buffer of at least [min] free bytes and appends what it wrote. */
    suspend fun write(min: Int, block: (ByteBuffer) -> Unit) = target.write(min, block)

    /** Flushes the written bytes to the reader; [n] is the least count the caller wrote. */
    suspend fun l(n: Int) = target.flush()
}
