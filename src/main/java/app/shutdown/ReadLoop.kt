/*
 * Copies bytes from an okio source into a Ktor writer channel, flushing after each chunk, and
 * closes the source once copying stops.
 */
package app.shutdown

import io.ktor.utils.io.WriterScope
import io.ktor.utils.io.write
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.isActive
import okio.BufferedSource
import request.RequestData

class ReadLoop(
    val channel: BufferedSource,
    val coroutineContext: CoroutineContext,
    val settings: RequestData,
) {
    suspend fun run(writer: WriterScope) {
        channel.use { source ->
            var lastRead = 0
            // Copies until the source closes, the job is cancelled or the source is exhausted.
            while (source.isOpen && coroutineContext.isActive && lastRead >= 0) {
                // Asks for at least one free byte; a read that returns -1 marks end of stream and
                // ends the loop.
                writer.channel.write(1) { buffer ->
                    lastRead = source.read(buffer)
                }
                writer.channel.flush()
            }
        }
    }
}
