package app.shutdown

import io.ktor.utils.io.readAvailable
import io.ktor.utils.io.toByteArray
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import request.RequestData

class ClientEngineTest {
    private val server = MockWebServer()
    private val engine = ClientEngine()

    @After
    fun tearDown() {
        engine.close()
        server.shutdown()
    }

    private fun get() = RequestData(server.url("/body").toString())

    @Test
    fun bodyLargerThanOneBufferArrivesWhole() = runBlocking {
        val body = ByteArray(300_000) { (it % 251).toByte() }
        server.enqueue(MockResponse().setBody(Buffer().write(body)))
        assertArrayEquals(body, engine.execute(get()).toByteArray())
    }

    @Test
    fun closingEngineShutsDownClientsAndDispatcher() = runBlocking {
        server.enqueue(MockResponse().setBody("ok"))
        engine.execute(get()).toByteArray()
        engine.close()
        engine.shutdown.join()
        assertTrue(engine.clients.values.single().dispatcher.executorService.isShutdown)
        assertTrue(((engine.dispatcher as ExecutorCoroutineDispatcher).executor as ExecutorService).isShutdown)
    }

    @Test
    fun cancelledReadStopsLoop() = runBlocking {
        server.enqueue(
            MockResponse().setBody(Buffer().write(ByteArray(1_000_000)))
                .throttleBody(8_192, 50, TimeUnit.MILLISECONDS),
        )
        val channel = engine.execute(get())
        assertTrue(channel.readAvailable(ByteArray(8_192)) > 0)
        engine.requestsContext[Job]!!.cancel()
        // The body takes about 6 s; the loop must stop well before.
        try {
            withTimeout(2_000) { channel.toByteArray() }
            fail("read after cancel should fail")
        } catch (e: Exception) {
            assertTrue(channel.isClosedForRead)
        }
    }
}
