/*
 * Waits for the requests job to complete, then, even if the wait is cancelled, frees each client's
 * pooled connections and executor and closes the dispatcher.
 */
package app.shutdown

import java.io.Closeable
import kotlinx.coroutines.Job

class ShutdownCoroutine(
    val owner: ClientEngine,
) {
    suspend fun run() {
        try {
            owner.requestsContext[Job]!!.join()
        } finally {
            for ((_, client) in owner.clients) {
                client.connectionPool.evictAll()
                client.dispatcher.executorService.shutdown()
            }
            (owner.dispatcher as Closeable).close()
        }
    }
}
