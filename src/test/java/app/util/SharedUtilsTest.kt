package app.util

import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.ColorStateListDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Process
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup.LayoutParams
import androidx.appcompat.widget.TintTypedArray
import channels.OverflowPolicy
import coroutines.UndeliveredElementException
import functions.Action
import json.JsonFormatBuilder
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.EmptySerializersModule
import org.bouncycastle.crypto.CryptoServicePurpose
import org.bouncycastle.crypto.digests.SHA256Digest
import org.bouncycastle.math.ec.custom.sec.SecT233Field
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import serializers.ValueSerializer
import sizing.Dimensions
import sizing.PixelDimension
import sizing.TargetSize
import sizing.ViewSizeSource
import tasks.Task
import tasks.TaskQueue
import tasks.ThreadPool
import java.math.BigInteger
import java.util.Random
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.reflect.KClass
import kotlin.reflect.typeOf

@RunWith(RobolectricTestRunner::class)
class SharedUtilsTest {
    private val u = SharedUtils.Companion
    private val rnd = Random(7)
    private val ctx = ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light)

    private fun attrs(attr: Int, value: String) = Robolectric.buildAttributeSet().addAttribute(attr, value).build()

    @Test
    fun themeAttributes() {
        val bg = intArrayOf(android.R.attr.background)
        val fromRes = ctx.obtainStyledAttributes(attrs(android.R.attr.background, "@android:color/black"), bg)
        assertEquals(Color.BLACK, (u.resolveDrawable(ctx, fromRes, 0) as ColorDrawable).color)
        val plain = ctx.obtainStyledAttributes(attrs(android.R.attr.background, "#ff0000"), bg)
        assertEquals(Color.RED, u.getDrawableColorStateList(u.resolveDrawable(ctx, plain, 0))!!.defaultColor)
        val list = ColorStateList.valueOf(Color.BLUE)
        assertSame(list, u.getDrawableColorStateList(ColorStateListDrawable(list)))
        assertNull(u.getDrawableColorStateList(GradientDrawable()))

        val tc = intArrayOf(android.R.attr.textColor)
        val white = attrs(android.R.attr.textColor, "@android:color/white")
        assertEquals(Color.WHITE, u.resolveColorStateList(ctx, ctx.obtainStyledAttributes(white, tc), 0)!!.defaultColor)
        val tint = TintTypedArray.obtainStyledAttributes(ctx, white, tc)
        assertEquals(Color.WHITE, u.resolveColorFromAppCompat(ctx, tint, 0)!!.defaultColor)

        val h = intArrayOf(android.R.attr.layout_height)
        val themeAttr = ctx.resources.obtainAttributes(attrs(android.R.attr.layout_height, "?android:attr/listPreferredItemHeight"), h)
        val expected = ctx.theme.obtainStyledAttributes(intArrayOf(android.R.attr.listPreferredItemHeight)).getDimensionPixelSize(0, -1)
        assertTrue(expected > 0)
        assertEquals(expected, u.resolveDimensionPixelSize(ctx, themeAttr, 0, -1))
        assertEquals(12, u.resolveDimensionPixelSize(ctx, ctx.obtainStyledAttributes(attrs(android.R.attr.layout_height, "12px"), h), 0, -1))

        fun scaled(s: Float) = ctx.createConfigurationContext(Configuration().apply { fontScale = s })
        assertTrue(u.isFontScaleLarge(scaled(1.3f)))
        assertFalse(u.isFontScaleLarge(scaled(1.2f)))
    }

    private fun element() = LongArray(4) { rnd.nextLong() }.also { it[3] = it[3] and 0x1ffffffffffL }
    private fun mul(a: LongArray, b: LongArray) = LongArray(4).also { u.multiply(a, b, it) }

    @Test
    fun binaryFieldArithmetic() {
        repeat(20) {
            val a = element(); val b = element(); val c = element()
            val ref = LongArray(4).also { SecT233Field.multiply(a, b, it) }
            assertArrayEquals(ref, mul(a, b))
            val sq = LongArray(4).also { u.squareReduce(a, it) }
            assertArrayEquals(mul(a, a), sq)
            val sq3 = LongArray(4).also { u.squareRepeated(3, a, it) }
            assertArrayEquals(mul(mul(sq, sq), mul(sq, sq)), sq3)
            assertArrayEquals(a, mul(a, longArrayOf(1, 0, 0, 0)))
            val bc = LongArray(4) { b[it] xor c[it] }
            val ab = mul(a, b); val ac = mul(a, c)
            assertArrayEquals(mul(a, bc), LongArray(4) { ab[it] xor ac[it] })
        }
        val x = LongArray(8) { rnd.nextLong() }; val y = LongArray(8) { rnd.nextLong() }
        val want = LongArray(8) { x[it] xor y[it] }
        assertArrayEquals(want, LongArray(8).also { u.addElements(x, y, it) })
        assertArrayEquals(want, LongArray(8).also { u.xorElements(x, y, it) })
    }

    private val two160 = BigInteger.ONE.shiftLeft(160)
    private fun big() = BigInteger(160, rnd)
    private fun wide(z: IntArray) = u.toBigInteger(z.copyOfRange(0, 5)).add(u.toBigInteger(z.copyOfRange(5, 10)).shiftLeft(160))

    @Test
    fun limbArithmetic() {
        repeat(20) {
            val a = big(); val b = big(); val c = big()
            val x = u.fromBigInteger(a); val y = u.fromBigInteger(b)
            assertEquals(a, u.toBigInteger(x))
            val out = IntArray(5)
            val carry = u.addLimbs(x, y, out)
            assertEquals(a + b, u.toBigInteger(out) + two160 * carry.toBigInteger())
            val borrow = u.subtractLimbs(x, y, out)
            assertEquals(a - b, u.toBigInteger(out) + two160 * borrow.toBigInteger())
            val z = u.fromBigInteger(c)
            u.subtractInPlace(x, z)
            assertEquals((c - a).mod(two160), u.toBigInteger(z))
            val t = u.fromBigInteger(c)
            val c3 = u.addThreeLimbs(x, y, t)
            assertEquals(a + b + c, u.toBigInteger(t) + two160 * c3.toBigInteger())
            val p = IntArray(10)
            u.multiplyLimbs(x, y, p)
            assertEquals(a * b, wide(p))
            val acc = IntArray(10) { rnd.nextInt() }
            val before = wide(acc)
            val top = u.mulAddTo(x, y, acc)
            assertEquals(before + a * b, wide(acc) + top.toBigInteger().shiftLeft(320))
            u.squareLimbs(x, p)
            assertEquals(a * a, wide(p))
            assertEquals(a >= b, u.greaterOrEqual(x, y))
            assertEquals(a == b, u.limbsEqual(x, y))
        }
        assertTrue(u.isOne(u.fromBigInteger(BigInteger.ONE)))
        assertFalse(u.isOne(u.fromBigInteger(two160 - BigInteger.ONE)))
        assertTrue(u.isZero(IntArray(5)))
        assertFalse(u.isZero(u.fromBigInteger(BigInteger.ONE.shiftLeft(128))))
        assertThrows(IllegalArgumentException::class.java) { u.fromBigInteger(two160) }
        assertThrows(IllegalArgumentException::class.java) { u.fromBigInteger(BigInteger.ONE.negate()) }
    }

    @Test
    fun scalarReductionAndRecoding() {
        val order = BigInteger.ONE.shiftLeft(252) + BigInteger("27742317777372353535851937790883648493")
        repeat(20) { i ->
            val bs = ByteArray(64).also { rnd.nextBytes(it) }
            if (i == 0) bs.fill(-1)
            val want = BigInteger(1, bs.reversedArray()).mod(order)
            assertEquals(want, BigInteger(1, u.reduceScalar(bs).reversedArray()))

            val n = IntArray(8).also { u.decodeWords(u.reduceScalar(bs), it) }
            val out = ByteArray(256)
            u.packBits(5, out, n)
            var sum = BigInteger.ZERO
            out.forEachIndexed { pos, d ->
                if (d.toInt() != 0) assertTrue(d % 2 != 0 && d in -15..15)
                sum += d.toInt().toBigInteger().shiftLeft(pos)
            }
            assertEquals(want, sum)
        }
    }

    @Test
    fun targetSizeFromView() {
        val view = View(ctx)
        view.setPadding(16, 16, 16, 16)
        view.layoutParams = LayoutParams(300, 200)
        assertEquals(TargetSize(PixelDimension(268), PixelDimension(168)), u.resolveSize(ViewSizeSource(view, true)))
        assertEquals(TargetSize(PixelDimension(300), PixelDimension(200)), u.resolveSize(ViewSizeSource(view, false)))
        view.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        assertNull(u.resolveSize(ViewSizeSource(view, true)))
        view.layout(0, 0, 100, 50)
        assertEquals(TargetSize(PixelDimension(68), Dimensions.UNDEFINED), u.resolveSize(ViewSizeSource(view, true)))
        view.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        assertTrue(u.isDefaultSize(u.resolveSize(ViewSizeSource(view, true))!!))
        assertFalse(u.isDefaultSize(TargetSize(PixelDimension(1), Dimensions.UNDEFINED)))
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> roundTrip(kClass: KClass<*>, value: T, json: String, vararg args: KSerializer<*>, element: KClass<*>? = null): T {
        val s = u.createSerializer(kClass, arrayListOf(*args) as ArrayList<ValueSerializer>) { element }!!
        assertEquals(json, Json.encodeToString(s, value))
        return Json.decodeFromString(s, json) as T
    }

    @Test
    fun serializersFromClasses() {
        val i = Int.serializer(); val s = String.serializer()
        assertEquals(listOf(1, 2), roundTrip(List::class, listOf(1, 2), "[1,2]", i))
        assertTrue(roundTrip(HashSet::class, hashSetOf(3), "[3]", i) is HashSet<*>)
        assertEquals(setOf(1), roundTrip(Set::class, setOf(1), "[1]", i))
        assertEquals(mapOf("a" to 1), roundTrip(Map::class, mapOf("a" to 1), "{\"a\":1}", s, i))
        assertTrue(roundTrip(HashMap::class, hashMapOf("b" to 2), "{\"b\":2}", s, i) is HashMap<*, *>)
        val entry = roundTrip(Map.Entry::class, mapOf("k" to 5).entries.first(), "{\"k\":5}", s, i)
        assertEquals("k" to 5, entry.key to entry.value)
        assertEquals("x" to 1, roundTrip(Pair::class, "x" to 1, "{\"first\":\"x\",\"second\":1}", s, i))
        assertEquals(Triple(1, "y", 2), roundTrip(Triple::class, Triple(1, "y", 2), "{\"first\":1,\"second\":\"y\",\"third\":2}", i, s, i))
        assertArrayEquals(arrayOf("p", "q"), roundTrip(Array<String>::class, arrayOf("p", "q"), "[\"p\",\"q\"]", s, element = String::class))
        assertNull(u.createSerializer(Thread::class, arrayListOf(i as ValueSerializer)) { null })

        assertEquals("\"v\"", Json.encodeToString(u.serializerOf(String::class)!!, "v"))
        assertNull(u.serializerOf(Thread::class))
        val module = EmptySerializersModule()
        val found = u.serializersForArguments(module, listOf(typeOf<Int>(), typeOf<List<String>>()), true)!!
        assertEquals("[\"a\"]", Json.encodeToString(found[1], listOf("a")))
        assertNull(u.serializersForArguments(module, listOf(typeOf<Int>(), typeOf<Thread>()), false))
        val e = assertThrows(SerializationException::class.java) { u.serializersForArguments(module, listOf(typeOf<Thread>()), true) }
        assertTrue(e.message!!.contains("'Thread' is not found"))
    }

    private fun json(block: JsonFormatBuilder.() -> Unit) = u.buildJson { (it as JsonFormatBuilder).block() }

    @Test
    fun jsonSettings() {
        val f = json { prettyPrint = true; prettyPrintIndent = "\t"; isLenient = true }
        val map = MapSerializer(String.serializer(), Int.serializer())
        assertTrue(f.settings.isLenient && !f.settings.ignoreUnknownKeys)
        assertEquals("{\n\t\"a\": 1\n}", f.encodeToString(map, mapOf("a" to 1)))
        assertEquals(mapOf("b" to 2), f.decodeFromString(map, "{b: 2}"))
        assertThrows(IllegalArgumentException::class.java) { json { prettyPrintIndent = "  " } }
        assertThrows(IllegalArgumentException::class.java) { json { prettyPrint = true; prettyPrintIndent = "-" } }
        assertThrows(IllegalArgumentException::class.java) { json { useArrayPolymorphism = true; classDiscriminator = "kind" } }
    }

    @Test
    fun queues() {
        fun fill(q: channels.BufferedQueue, n: Int) = (1..n).count { q.trySend(it).isSuccess }
        assertEquals(2, fill(u.createQueue(2, OverflowPolicy.SUSPEND, 0), 3))
        assertEquals(64, fill(u.createQueue(-2, null, 2), 70))
        assertEquals(0, fill(u.createQueue(5, null, 3), 1))
        assertEquals(1000, fill(u.createQueue(Int.MAX_VALUE, null, 2), 1000))
        val oldest = u.createQueue(2, OverflowPolicy.DROP_OLDEST, 0)
        fill(oldest, 3)
        assertEquals(listOf(2, 3), List(2) { oldest.tryReceive().getOrNull() })
        val latest = u.createQueue(0, OverflowPolicy.DROP_LATEST, 0)
        fill(latest, 3)
        assertEquals(1, latest.tryReceive().getOrNull())
        val conflated = u.createQueue(-1, null, 2)
        fill(conflated, 3)
        assertEquals(listOf(3, null), List(2) { conflated.tryReceive().getOrNull() })
        assertThrows(IllegalArgumentException::class.java) { u.createQueue(-1, OverflowPolicy.DROP_LATEST, 0) }
    }

    @Suppress("UNCHECKED_CAST")
    @Test
    fun coroutinesAndUndeliveredHandlers() {
        var result: Result<Any?>? = null
        val done = Continuation<Any?>(EmptyCoroutineContext) { result = it }
        val block: suspend () -> Any? = { "ran" }
        u.startCoroutine(block.createCoroutineUnintercepted(done) as Continuation<Any?>, done)
        assertEquals("ran", result!!.getOrNull())
        val cancelled = Continuation<Any?>(Job().apply { cancel() }) { result = it }
        u.startCoroutine(block.createCoroutineUnintercepted(cancelled) as Continuation<Any?>, done)
        assertTrue(result!!.exceptionOrNull() is java.util.concurrent.CancellationException)
        val broken = Continuation<Any?>(EmptyCoroutineContext) { throw IllegalStateException("boom") }
        val e = assertThrows(IllegalStateException::class.java) { u.startCoroutine(broken, done) }
        assertSame(e, result!!.exceptionOrNull())

        val seen = mutableListOf<Throwable>()
        val context = CoroutineExceptionHandler { _, t -> seen += t }
        val failing: Action = { throw IllegalStateException("no $it") }
        u.callUndeliveredHandler(failing, 7, context)
        u.bindUndeliveredHandler(failing, 8, context).invoke(RuntimeException())
        u.callUndeliveredHandler({}, 9, context)
        assertEquals(listOf("no 7", "no 8"), seen.map { (it as UndeliveredElementException).cause!!.message })
        val first = seen[0] as UndeliveredElementException
        assertSame(first, u.callUndeliveredHandlerCatching(failing, 10, first))
        assertEquals("no 10", first.suppressed.single().message)
    }

    @Test
    fun taskLogAndDurations() {
        val lines = mutableListOf<String>()
        ThreadPool.logger.level = Level.FINE
        ThreadPool.logger.addHandler(object : Handler() {
            override fun publish(r: LogRecord) { lines += r.message }
            override fun flush() {}
            override fun close() {}
        })
        u.logTask(Task("refresh"), TaskQueue("Q1"), "starting")
        assertEquals(listOf("Q1 starting              : refresh"), lines)
        val ns = longArrayOf(0, 999_499, 999_600, 1_499_999, 2_500_000_000, -1_500, -999_500_000)
        assertEquals(listOf("  0 µs", "999 µs", "  1 ms", "  1 ms", "  3 s ", " -2 µs", " -1 s "), ns.map { u.formatDuration(it) })
    }

    @Test
    fun permissionsPropertiesAndChecks() {
        assertTrue(u.checkOpPermission(Process.myUid(), ctx, ctx.packageName))
        assertFalse(u.checkOpPermission(Process.myUid(), ctx, "com.example.other"))
        val prf = u.serviceProperties(SHA256Digest(), 256, CryptoServicePurpose.PRF)
        assertEquals(listOf(256, "SHA-256"), listOf(prf.bitsOfSecurity(), prf.serviceName))
        assertEquals(128, u.serviceProperties(SHA256Digest(), 256, CryptoServicePurpose.SIGNING).bitsOfSecurity())
        assertEquals("bad", assertThrows(IllegalArgumentException::class.java) { u.checkArgument(false, "bad") }.message)
        u.checkArgument(true, "fine")
        assertThrows(NullPointerException::class.java) { u.checkNotNull(null) }
        assertEquals(listOf(true, false, true, false), listOf(u.objectsEqual(null, null), u.objectsEqual(null, "a"), u.objectsEqual("a", "a"), u.objectsEqual("a", null)))
    }
}
