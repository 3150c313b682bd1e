package app.telemetry

import android.os.Bundle
import android.view.View
import com.google.android.material.behavior.SwipeDismissBehavior
import connection.ConnectionPool
import connection.PooledConnection
import connector.EventConnector
import crashlytics.CrashCore
import crashlytics.CrashSession
import crashlytics.SessionController
import encoding.Encodable
import encoding.EncodableValue
import encoding.OctetString
import filter.TextFilter
import java.io.ByteArrayOutputStream
import java.io.StringWriter
import java.net.Socket
import java.util.concurrent.TimeUnit
import jobs.JobNode
import json.JsonConfig
import json.ObjectEncoder
import keys.X25519Params
import keys.X25519PublicParams
import keys.X448Params
import keys.X448PublicParams
import lists.ListNode
import net.jalvovia.NetworkHelpers
import kotlin.concurrent.thread
import org.bouncycastle.asn1.ASN1Primitive
import org.bouncycastle.asn1.ASN1Sequence
import org.bouncycastle.asn1.DEROctetString
import org.bouncycastle.util.encoders.Hex
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import registry.ListRegistry

@RunWith(RobolectricTestRunner::class)
class PayloadHelperTest {
    private fun bundle(vararg pairs: Pair<String, String>) = Bundle().apply { pairs.forEach { putString(it.first, it.second) } }

    @Test
    fun notificationParameters() {
        val extras = bundle(
            "gcm.notification.e" to "1", "gcm.n.flag" to "TRUE", "gcm.n.count" to "7", "gcm.n.bad" to "x7",
            "gcm.n.args" to "[\"3\",\"MB\"]", "google.c.a.e" to "1", "from" to "sender", "body" to "hi",
            "size_loc_key" to "fileSizeSuffix", "size_loc_args" to "[\"3\",\"MB\"]", "gone_loc_key" to "no_such_string"
        )
        val helper = PayloadHelper(extras)
        extras.putString("later", "x")
        assertEquals("1", helper.getRawValue("gcm.n.e"))
        assertNull(helper.getRawValue("later"))
        assertTrue(helper.getBoolean("gcm.n.flag") && helper.getBoolean("gcm.n.e") && !helper.getBoolean("gcm.n.none"))
        assertEquals(7, helper.getInteger("gcm.n.count"))
        assertNull(helper.getInteger("gcm.n.bad"))
        assertEquals(listOf("3", "MB"), helper.getJsonArray("gcm.n.args")!!.let { a -> List(a.length()) { a.getString(it) } })
        assertNull(helper.getJsonArray("gcm.n.bad"))
        assertTrue(PayloadHelper.hasNotificationFlag(extras))
        assertFalse(PayloadHelper.hasNotificationFlag(bundle("gcm.n.e" to "0")))
        assertEquals(setOf("google.c.a.e", "from"), helper.filterAnalyticsBundle().keySet())

        val res = RuntimeEnvironment.getApplication().resources
        assertEquals("hi", helper.localizeString(res, "android", "body"))
        assertEquals("3 MB", helper.localizeString(res, "android", "size"))
        assertNull(helper.localizeString(res, "android", "gone"))
    }

    @Test
    fun asn1StreamWriting() {
        val out = ByteArrayOutputStream()
        val helper = PayloadHelper.forStream(out)
        helper.writeVarint(5)
        helper.writeVarint(300)
        helper.writeTagAndLength(0x40, 5)
        helper.writeTagAndLength(0, 200)
        assertEquals("0582012c451f8148", Hex.toHexString(out.toByteArray()))
        assertEquals(listOf(1, 3, 12), listOf(PayloadHelper.varintSize(127), PayloadHelper.varintSize(300), PayloadHelper.sizeWithTag(10, true)))

        // Each encoding is read back with BouncyCastle's ASN.1 parser.
        val data = ByteArray(200) { it.toByte() }
        out.reset()
        helper.writeByteArray(4, true, data)
        assertEquals(2 + 1 + 200, out.size())
        assertEquals(DEROctetString(data), ASN1Primitive.fromByteArray(out.toByteArray()))

        out.reset()
        helper.writeFieldArray(true, 0x30, arrayOf<EncodableValue>(OctetString(byteArrayOf(1)), OctetString(byteArrayOf())))
        val seq = ASN1Primitive.fromByteArray(out.toByteArray()) as ASN1Sequence
        assertEquals(listOf(DEROctetString(byteArrayOf(1)), DEROctetString(byteArrayOf())), seq.toList())

        out.reset()
        helper.writeItem(OctetString(byteArrayOf(9)))
        helper.writeItems(arrayOf<Encodable>(OctetString(byteArrayOf(8))))
        helper.writeFields(arrayOf<EncodableValue>(OctetString(byteArrayOf(7))))
        val writer = helper.createStreamWriter()
        writer.writeByte(1)
        assertSame(writer, writer.createStreamWriter())
        val encoder = helper.createStreamEncoder()
        encoder.writeByte(2)
        assertSame(encoder, encoder.createStreamEncoder())
        assertEquals("040109040108040107" + "0102", Hex.toHexString(out.toByteArray()))
    }

    private fun agree(kind: Int, scalar: String, u: String): ByteArray {
        val helper = PayloadHelper(kind, 0)
        val shared = ByteArray(helper.agreementSize + 1)
        if (kind == 28) {
            helper.init(X25519Params(Hex.decode(scalar)))
            helper.calculateAgreement(X25519PublicParams(Hex.decode(u)), shared, 1)
        } else {
            helper.init(X448Params(Hex.decode(scalar)))
            helper.calculateAgreement(X448PublicParams(Hex.decode(u)), shared, 1)
        }
        return shared.copyOfRange(1, shared.size)
    }

    private fun assertThrowsIllegalState(block: () -> Unit) =
        assertTrue(runCatching(block).exceptionOrNull() is IllegalStateException)

    @Test
    fun keyAgreementMatchesRfc7748Vectors() {
        assertEquals(32, PayloadHelper(28, 0).agreementSize)
        assertEquals(56, PayloadHelper(29, 0).agreementSize)
        // RFC 7748, section 5.2.
        assertEquals(
            "c3da55379de9c6908e94ea4df28d084f32eccf03491c71f754b4075577a28552",
            Hex.toHexString(agree(28, "a546e36bf0527c9d3b16154b82465edd62144c0ac1fc5a18506a2244ba449ac4",
                "e6db6867583030db3594c1a424b15f7c726624ec26b3353b10a903a6d0ab1c4c"))
        )
        assertEquals(
            "95cbde9476e8907d7aade45cb4b873f88b595a68799fa152e6f8f7647aac7957",
            Hex.toHexString(agree(28, "4b66e9d4d1b4673c5ad22691957d6af5c11b6421e0ea01d42ca4169e7918ba0d",
                "e5210f12786811d3f4b7959d0538ae2c31dbe7106fc03c3efc4cd549c715a493"))
        )
        assertEquals(
            "ce3e4ff95a60dc6697da1db1d85e6afbdf79b50a2412d7546d5f239fe14fbaadeb445fc66a01b0779d98223961111e21766282f73dd96b6f",
            Hex.toHexString(agree(29,
                "3d262fddf9ec8e88495266fea19a34d28882acef045104d0d1aae121700a779c984c24f8cdd78fbff44943eba368f54b29259a4f1c600ad3",
                "06fce640fa3487bfda5f6cf2d5263f8aad88334cbd07437f020f08f9814dc031ddbdc38c19c6da2583fa5429db94ada18aa7a7fb4ef8a086"))
        )
        assertEquals(
            "884a02576239ff7a2f2f63b2db6a9ff37047ac13568e1e30fe63c4a7ad1b3ee3a5700df34321d62077e63633c575c1c954514e99da7c179d",
            Hex.toHexString(agree(29,
                "203d494428b8399352665ddca42f9de8fef600908e0d461cb021f8c538345dd77c3e4806e25f46d3315c44e0a5b4371282dd2c8d5be3095f",
                "0fbcc2f993cd56d3305b0b7d9e55d4c1a8fb5dbb52f8e9a1e9b6201b165d015894e56c4d3570bee52fe205e28a78b91cdfbde71ce8d157db"))
        )
        // The point u = 0 gives an all-zero result.
        assertThrowsIllegalState { agree(28, "a5".repeat(32), "00".repeat(32)) }
        assertThrowsIllegalState { agree(29, "a5".repeat(56), "00".repeat(56)) }
    }

    @Test
    fun analyticsSession() {
        val host = MeasurementHost()
        val service = MeasurementService(RuntimeEnvironment.getApplication(), host)
        val helper = PayloadHelper(0, service)
        fun onWorker(block: () -> Unit) = service.worker.submit(block).get()
        val t = 12_345_678L
        onWorker {
            service.prefs().sessionReferrer.set("ref")
            service.events().logEvent(1, Bundle(), "app", "old")
            helper.checkSession(t, true)
        }
        assertEquals(12_345L, service.prefs().sessionId.get())
        assertFalse(service.prefs().newSessionPending.get())
        assertEquals(12_345L, service.storage().userProperties["_sid"])
        val events = service.events().events
        assertEquals(listOf("_s", "_ssr"), events.map { it.name })
        assertEquals(12_345L, events[0].params.getLong("_sid"))
        assertEquals("ref", events[1].params.getString("_ffr"))

        // Within the timeout no new session starts; a disabled host leaves the next one pending.
        onWorker { helper.checkSession(t + 1000, true) }
        assertEquals(2, events.size)
        host.collectionEnabled = false
        val later = t + MeasurementService.SESSION_TIMEOUT_MS + 2000
        onWorker { helper.checkSession(later, true) }
        assertTrue(service.prefs().newSessionPending.get())
        assertTrue(events.isEmpty())
        // Robolectric's process is in the foreground, so the due session starts at the current time.
        host.collectionEnabled = true
        val now = System.currentTimeMillis()
        onWorker { helper.checkForegroundState() }
        assertFalse(service.prefs().newSessionPending.get())
        assertTrue(service.prefs().sessionId.get() >= now / 1000)
        assertEquals(listOf("_s", "_ssr"), events.map { it.name })
        // Off the worker thread the service refuses.
        assertThrowsIllegalState { helper.startSession(t) }
    }

    @Test
    fun crashBreadcrumbs() {
        val controller = SessionController()
        val helper = PayloadHelper(5, null as Any?)
        helper.setSession(CrashSession(CrashCore(controller)))
        helper.logEvent("buy", Bundle().apply { putInt("n", 3) })
        helper.setSession(null)
        helper.logEvent("dropped", Bundle())
        controller.worker.submit {}.get()
        assertEquals(1, controller.log.size)
        val (elapsed, text) = controller.log[0].split(' ', limit = 2)
        assertTrue(elapsed.toLong() in 0..60_000)
        assertEquals("\$A\$:{\"name\":\"buy\",\"parameters\":{\"n\":3}}", text)

        val logged = ArrayList<String>()
        val connector = object : EventConnector {
            override fun logEvent(origin: String, name: String, params: Bundle) {
                logged += "$origin/$name/${params.getString("k")}"
            }
        }
        PayloadHelper(5, connector).logAppEvent(bundle("k" to "v"))
        assertEquals(listOf("clx/_ae/v"), logged)
    }

    class Point(val x: Int, val y: Int?)

    @Test
    fun jsonEncoding() {
        val config = JsonConfig()
        config.objectEncoders[Point::class.java] = ObjectEncoder<Point> { p, out -> out.add("x", p.x).add("y", p.y) }
        val helper = PayloadHelper(5, config)
        val value = linkedMapOf("a" to listOf(1, 2.5, "s\"", true, null), "p" to Point(1, null), "e" to emptyMap<String, Int>())
        assertEquals("""{"a":[1,2.5,"s\"",true,null],"p":{"x":1,"y":null},"e":{}}""", helper.toJsonString(value))
        config.ignoreNullValues = true
        val writer = StringWriter()
        helper.writeJson(arrayOf(Point(2, null)), writer)
        assertEquals("""[{"x":2}]""", writer.toString())
        // A type with no encoder fails; what was written before stays.
        assertEquals("[1,{", helper.toJsonString(listOf(1, Any())))
    }

    @Test
    fun closeConnections() {
        val helper = PayloadHelper(TimeUnit.MINUTES)
        val pool = helper.payload as ConnectionPool
        val idle = PooledConnection(Socket())
        val busy = PooledConnection(Socket()).apply { calls.add("call") }
        pool.connections.addAll(listOf(idle, busy))
        pool.cleanupQueue.schedule("cleanup", TimeUnit.HOURS.toNanos(1)) { -1L }

        helper.closeConnections()
        assertTrue(idle.socket!!.isClosed && idle.noNewExchanges)
        assertFalse(busy.socket!!.isClosed || busy.noNewExchanges)
        assertEquals(listOf(busy), pool.connections.toList())
        assertEquals(1, pool.cleanupQueue.scheduledTasks.size)

        busy.calls.clear()
        helper.closeConnections()
        assertTrue(busy.socket!!.isClosed && pool.connections.isEmpty())
        assertTrue(pool.cleanupQueue.scheduledTasks.isEmpty())
    }

    @Test
    fun patternFilter() {
        val cache = PayloadHelper(null as Any?)
        assertSame(cache.getCachedPattern("a+"), cache.getCachedPattern("a+"))
        val filter = PayloadHelper(21, 0)
        assertTrue(filter.matchesFilter("aaa", TextFilter("a+")))
        assertFalse(filter.matchesFilter("aaab", TextFilter("a+")))
        assertFalse(filter.matchesFilter("", TextFilter("")))
    }

    @Test
    fun unlinkDefinitionEmptiesTheDefinitionsList() {
        val helper = PayloadHelper(23, 0)
        val head = JobNode()
        val node = ListNode().apply { link = head }
        head.link = ListNode().apply { link = node }
        (helper.payload as ListRegistry).heads[NetworkHelpers.INSTANCE] = head
        helper.unlinkDefinition(NetworkHelpers.INSTANCE)
        assertSame(head, head.next())
    }

    @Test
    fun latchReleasesAwait() {
        for (release in listOf<(PayloadHelper) -> Unit>({ it.signalDone() }, { it.onSuccess("r") }, { it.onFailure(Exception()) })) {
            val helper = PayloadHelper(0)
            val waiter = thread { helper.checkForegroundState() }
            waiter.join(100)
            assertTrue(waiter.isAlive)
            release(helper)
            waiter.join(5000)
            assertFalse(waiter.isAlive)
        }
    }

    @Test
    fun swipeDismiss() {
        fun swiped(behavior: SwipeDismissBehavior<View>): View {
            val view = View(RuntimeEnvironment.getApplication())
            view.layout(0, 0, 100, 50)
            assertEquals(behavior.canSwipeDismissView(view), PayloadHelper(8, behavior as Any).onSwipeDismiss(view))
            return view
        }
        val behavior = SwipeDismissBehavior<View>()
        PayloadHelper(behavior)
        // The app is left-to-right: direction 0 moves right, 1 moves left.
        swiped(behavior).let { assertEquals(100, it.left); assertEquals(0f, it.alpha) }
        behavior.swipeDirection = 1
        assertEquals(-100, swiped(behavior).left)

        val fixed = object : SwipeDismissBehavior<View>() {
            override fun canSwipeDismissView(view: View) = false
        }
        swiped(fixed).let { assertEquals(0, it.left); assertEquals(1f, it.alpha) }
    }
}
