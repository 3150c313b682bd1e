package app.shutdown

import io.ktor.utils.io.ByteChannel
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.WriterScope
import java.io.Closeable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import request.RequestData

/** Runs requests on OkHttp clients (one per read timeout) and streams their bodies. */
class ClientEngine(
    private val base: OkHttpClient = OkHttpClient(),
) : Closeable {
    val dispatcher: CoroutineDispatcher = Executors.newFixedThreadPool(4).asCoroutineDispatcher()
    val requestsContext: CoroutineContext = SupervisorJob()
    val clients = ConcurrentHashMap<Long, OkHttpClient>()

    /** Frees the clients and the dispatcher once the requests job has ended. */
    val shutdown: Job = CoroutineScope(Dispatchers.Default).launch { ShutdownCoroutine(this@ClientEngine).run() }

    /** Sends a GET for [request] and returns its body as it arrives. */
    suspend fun execute(request: RequestData): ByteReadChannel {
        val client = clients.getOrPut(request.readTimeoutMillis) {
            base.newBuilder().readTimeout(request.readTimeoutMillis, TimeUnit.MILLISECONDS).build()
        }
        val response = withContext(dispatcher) {
            client.newCall(Request.Builder().url(request.url).build()).execute()
        }
        val channel = ByteChannel()
        CoroutineScope(requestsContext + dispatcher).launch {
            ReadLoop(response.body!!.source(), coroutineContext, request)
                .run(WriterScope(channel, coroutineContext))
        }.invokeOnCompletion { cause -> if (cause == null) channel.close() else channel.cancel(cause) }
        return channel
    }

    /** Takes no more requests; running ones finish, then [shutdown] frees the resources. */
    override fun close() {
        (requestsContext[Job] as CompletableJob).complete()
    }
}
