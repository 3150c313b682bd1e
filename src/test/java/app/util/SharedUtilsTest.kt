/*
 * Tests the helpers on SharedUtils.Companion under Robolectric, checking each one against a
 * separate reference. The references are Android's own theme and resource lookup, BouncyCastle's
 * SecT233Field, java.math.BigInteger, the serializers built into kotlinx.serialization, and queue
 * and coroutine behaviour seen from outside. JUnit 4 builds a new instance for each test method,
 * so every test starts the Random from seed 7 again, and its random cases repeat from run to run.
 * The themed context is shared only by the resource tests. The arithmetic tests build their inputs
 * with small local helpers that convert to and from BigInteger or fill fixed-size word arrays.
 */
package app.util

import android.R.attr as A
import android.content.res.*
import android.graphics.Color
import android.graphics.drawable.*
import android.os.Process
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup.LayoutParams
import androidx.appcompat.widget.TintTypedArray
import channels.*
import coroutines.UndeliveredElementException
import functions.Action
import json.JsonFormatBuilder
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.channels.BufferOverflow.*
import kotlinx.serialization.*
import kotlinx.serialization.builtins.*
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.EmptySerializersModule
import org.bouncycastle.crypto.CryptoServicePurpose.*
import org.bouncycastle.crypto.digests.SHA256Digest
import org.bouncycastle.math.ec.custom.sec.SecT233Field
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import serializers.ValueSerializer
import sizing.*
import tasks.*
import java.math.BigInteger
import java.util.Random
import java.util.logging.*
import kotlin.coroutines.*
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.reflect.KClass
import kotlin.reflect.typeOf

@RunWith(RobolectricTestRunner::class)
class SharedUtilsTest {
    /**
     * Every helper under test is reached through this companion object.
     */
    private val u = SharedUtils.Companion
    private val rnd = Random(7)
    /**
     * A real theme is needed so that obtainStyledAttributes and "?android:attr" references can
     * resolve against Theme_Material_Light.
     */
    private val ctx = ContextThemeWrapper(RuntimeEnvironment.getApplication(), android.R.style.Theme_Material_Light)

    /**
     * Returns the thrown exception, so a caller can also check its message, as the checkArgument
     * test does.
     */
    private fun iae(f: () -> Unit) = assertThrows(IllegalArgumentException::class.java, f)
    /**
     * Builds an AttributeSet holding a single attribute, as if inflated from XML.
     */
    private fun attrs(attr: Int, value: String) = Robolectric.buildAttributeSet().addAttribute(attr, value).build()
    /**
     * Only one attribute is requested, so its value always sits at index 0; that is why every
     * resolve call below passes index 0.
     */
    private fun styled(attr: Int, value: String) = ctx.obtainStyledAttributes(attrs(attr, value), intArrayOf(attr))

    @Test
    fun themeAttributes() {
        assertEquals(Color.BLACK, (u.resolveDrawable(ctx, styled(A.background, "@android:color/black"), 0) as ColorDrawable).color)
        // A hex literal gives a plain colour drawable, whose colour must still come back as a
        // ColorStateList with red as its default.
        val plain = u.resolveDrawable(ctx, styled(A.background, "#ff0000"), 0)
        assertEquals(Color.RED, u.getDrawableColorStateList(plain)!!.defaultColor)
        val list = ColorStateList.valueOf(Color.BLUE)
        assertSame(list, u.getDrawableColorStateList(ColorStateListDrawable(list)))
        // A GradientDrawable with no colour set has no list to report, so null is expected.
        assertNull(u.getDrawableColorStateList(GradientDrawable()))

        val white = "@android:color/white"
        assertEquals(Color.WHITE, u.resolveColorStateList(ctx, styled(A.textColor, white), 0)!!.defaultColor)
        // This is the same lookup through AppCompat's TintTypedArray wrapper, which
        // resolveColorFromAppCompat must accept in place of a plain TypedArray.
        val tint = TintTypedArray.obtainStyledAttributes(ctx, attrs(A.textColor, white), intArrayOf(A.textColor))
        assertEquals(Color.WHITE, u.resolveColorFromAppCompat(ctx, tint, 0)!!.defaultColor)

        val h = A.layout_height
        // Resources.obtainAttributes applies no theme, so the "?attr" reference stays unresolved
        // in this array, and resolveDimensionPixelSize has to resolve it through ctx's theme
        // itself.
        val themed = ctx.resources.obtainAttributes(attrs(h, "?android:attr/listPreferredItemHeight"), intArrayOf(h))
        // The expected height is read straight from the theme, so the test does not depend on the
        // theme's actual value.
        val expected = ctx.theme.obtainStyledAttributes(intArrayOf(A.listPreferredItemHeight)).getDimensionPixelSize(0, -1)
        assertEquals(expected, u.resolveDimensionPixelSize(ctx, themed, 0, -1))
        // A literal "12px" needs no theme, so the -1 default is never used.
        assertEquals(12, u.resolveDimensionPixelSize(ctx, styled(h, "12px"), 0, -1))

        fun scaled(s: Float) = ctx.createConfigurationContext(Configuration().apply { fontScale = s })
        // The cut-off for a large font scale lies between 1.2, which is not large, and 1.3, which
        // is.
        assertTrue(u.isFontScaleLarge(scaled(1.3f)) && !u.isFontScaleLarge(scaled(1.2f)))
    }

    /**
     * Four random 64-bit words, with the last one masked to 41 bits, so each element fits in
     * 3*64+41 = 233 bits, the width SecT233Field.multiply works on.
     */
    private fun element() = LongArray(4) { rnd.nextLong() }.also { it[3] = it[3] and 0x1ffffffffffL }
    /**
     * Multiplies into a fresh four-word array, so the inputs are never overwritten.
     */
    private fun mul(a: LongArray, b: LongArray) = LongArray(4).also { u.multiply(a, b, it) }

    @Test
    fun binaryFieldArithmetic() {
        repeat(20) {
            val a = element(); val b = element(); val c = element()
            // BouncyCastle's own field multiply is the reference result.
            assertArrayEquals(LongArray(4).also { SecT233Field.multiply(a, b, it) }, mul(a, b))
            val sq = LongArray(4).also { u.squareReduce(a, it) }
            assertArrayEquals(mul(a, a), sq)
            // squareRepeated(3, a) must equal a^(2^3): here sq is a^2, sq*sq is a^4, and a^4*a^4
            // is a^8.
            assertArrayEquals(mul(mul(sq, sq), mul(sq, sq)), LongArray(4).also { u.squareRepeated(3, a, it) })
            // The word array {1, 0, 0, 0} is the multiplicative identity.
            assertArrayEquals(a, mul(a, longArrayOf(1, 0, 0, 0)))
            val bc = LongArray(4) { b[it] xor c[it] }
            val ab = mul(a, b); val ac = mul(a, c)
            // Field addition is XOR, so this checks that multiply distributes over addition:
            // a*(b^c) equals a*b ^ a*c.
            assertArrayEquals(mul(a, bc), LongArray(4) { ab[it] xor ac[it] })
        }
        val x = LongArray(8) { rnd.nextLong() }; val y = LongArray(8) { rnd.nextLong() }
        val want = LongArray(8) { x[it] xor y[it] }
        // addElements and xorElements must both give the word-wise XOR of all eight words.
        assertArrayEquals(want, LongArray(8).also { u.addElements(x, y, it) })
        assertArrayEquals(want, LongArray(8).also { u.xorElements(x, y, it) })
    }

    /**
     * 2^160 is the range of five 32-bit limbs.
     */
    private val two160 = BigInteger.ONE.shiftLeft(160)
    private fun big() = BigInteger(160, rnd)
    private fun big(x: IntArray) = u.toBigInteger(x)
    /**
     * Reads ten limbs as one 320-bit number, with the low five limbs first.
     */
    private fun wide(z: IntArray) = big(z.copyOfRange(0, 5)) + big(z.copyOfRange(5, 10)).shiftLeft(160)

    @Test
    fun limbArithmetic() {
        // Adds the returned carry back at 2^160. For subtraction the test requires a borrow of -1
        // whenever a < b; for example a=1, b=2 gives limbs 2^160-1 and carry -1, which is -1 in
        // total.
        fun carried(z: IntArray, c: Int) = big(z) + two160 * c.toBigInteger()
        repeat(20) {
            val a = big(); val b = big(); val c = big()
            val x = u.fromBigInteger(a); val y = u.fromBigInteger(b); val z = u.fromBigInteger(c)
            val out = IntArray(5)
            assertEquals(a + b, carried(out, u.addLimbs(x, y, out)))
            assertEquals(a - b, carried(out, u.subtractLimbs(x, y, out)))
            // addThreeLimbs writes x+y+z into z and returns the carry word.
            assertEquals(a + b + c, carried(z, u.addThreeLimbs(x, y, z)))
            // After the previous line, z holds (a+b+c) mod 2^160. Subtracting x (a) in place
            // leaves (b+c) mod 2^160.
            u.subtractInPlace(x, z)
            assertEquals((b + c).mod(two160), big(z))
            val p = IntArray(10) { rnd.nextInt() }
            val before = wide(p)
            // mulAddTo adds x*y onto the existing 320-bit p and returns the word that overflows
            // above bit 320.
            val top = u.mulAddTo(x, y, p)
            assertEquals(before + a * b, wide(p) + top.toBigInteger().shiftLeft(320))
            // multiplyLimbs and squareLimbs overwrite p instead of adding to it.
            u.multiplyLimbs(x, y, p)
            assertEquals(a * b, wide(p))
            u.squareLimbs(x, p)
            assertEquals(a * a, wide(p))
            assertEquals(a >= b, u.greaterOrEqual(x, y))
        }
        assertTrue(u.isOne(u.fromBigInteger(BigInteger.ONE)) && u.isZero(IntArray(5)))
        // 2^160-1 has every bit set but is not one, and 2^151 lives only in the top limb, so a
        // zero check that skipped that limb would fail here.
        assertFalse(u.isOne(u.fromBigInteger(two160 - BigInteger.ONE)) || u.isZero(u.fromBigInteger(two160.shiftRight(9))))
        // fromBigInteger must reject values that need more than 160 bits, and negative values.
        iae { u.fromBigInteger(two160) }
        iae { u.fromBigInteger(BigInteger.ONE.negate()) }
    }

    @Test
    fun scalarsAndRecoding() {
        val order = BigInteger.ONE.shiftLeft(252) + BigInteger("27742317777372353535851937790883648493")
        repeat(20) { i ->
            val bs = ByteArray(64).also { rnd.nextBytes(it) }
            // The first pass fills every byte with 0xff, the largest 64-byte input.
            if (i == 0) bs.fill(-1)
            val want = BigInteger(1, bs.reversedArray()).mod(order)
            assertEquals(want, BigInteger(1, u.reduceScalar(bs).reversedArray()))

            val n = IntArray(8).also { u.decodeWords(u.reduceScalar(bs), it) }
            val out = ByteArray(256)
            // Writes one signed digit per bit position into 256 slots. Each digit must be zero or
            // odd within -15..15, and the sum of digit * 2^pos must give back the reduced scalar.
            u.packBits(5, out, n)
            var sum = BigInteger.ZERO
            out.forEachIndexed { pos, d ->
                assertTrue(d.toInt() == 0 || d % 2 != 0 && d in -15..15)
                sum += d.toInt().toBigInteger().shiftLeft(pos)
            }
            assertEquals(want, sum)
        }
    }

    @Test
    fun targetSizeFromView() {
        // The view is laid out at 300x200 with 16 px of padding on each side.
        val view = View(ctx).apply { setPadding(16, 16, 16, 16); layoutParams = LayoutParams(300, 200) }
        fun size(pad: Boolean = true) = u.resolveSize(ViewSizeSource(view, pad))
        fun px(w: Int, h: Int) = TargetSize(PixelDimension(w), PixelDimension(h))
        // Padding is subtracted from both sides: 300-32 = 268 and 200-32 = 168.
        assertEquals(px(268, 168), size())
        assertEquals(px(300, 200), size(false))
        // MATCH_PARENT and WRAP_CONTENT (-1, -2) before any layout has happened leave no size to
        // report, so the result is null.
        view.layoutParams = LayoutParams(-1, -2)
        assertNull(size())
        view.layout(0, 0, 100, 50)
        // Once laid out at 100x50, the width comes from the view as 100-32 = 68. The WRAP_CONTENT
        // height still gives UNDEFINED rather than 50-32.
        assertEquals(TargetSize(PixelDimension(68), Dimensions.UNDEFINED), size())
        view.layoutParams = LayoutParams(-2, -2)
        assertTrue(u.isDefaultSize(size()!!))
        assertFalse(u.isDefaultSize(px(1, 1)))
    }

    @Suppress("UNCHECKED_CAST")
    private fun roundTrip(kClass: KClass<*>, value: Any, json: String, vararg args: KSerializer<*>, element: KClass<*>? = null): Any? {
        val s = u.createSerializer(kClass, arrayListOf(*args) as ArrayList<ValueSerializer>) { element }!!
        assertEquals(json, Json.encodeToString(s, value))
        return Json.decodeFromString(s, json).also { if (value !is Array<*>) assertEquals(value, it) }
    }

    @Test
    fun serializersFromClasses() {
        val i = Int.serializer(); val s = String.serializer()
        roundTrip(List::class, listOf(1, 2), "[1,2]", i)
        roundTrip(HashSet::class, hashSetOf(3), "[3]", i)
        roundTrip(Set::class, setOf(1), "[1]", i)
        roundTrip(Map::class, mapOf("a" to 1), """{"a":1}""", s, i)
        roundTrip(HashMap::class, hashMapOf("b" to 2), """{"b":2}""", s, i)
        roundTrip(Map.Entry::class, mapOf("k" to 5).entries.first(), """{"k":5}""", s, i)
        roundTrip(Pair::class, "x" to 1, """{"first":"x","second":1}""", s, i)
        roundTrip(Triple::class, Triple(1, "y", 2), """{"first":1,"second":"y","third":2}""", i, s, i)
        val array = roundTrip(Array<String>::class, arrayOf("p", "q"), """["p","q"]""", s, element = String::class)
        assertArrayEquals(arrayOf("p", "q"), array as Array<*>)
        // An unsupported class gives null instead of an exception.
        assertNull(u.createSerializer(Thread::class, arrayListOf(i as ValueSerializer)) { null })

        assertEquals("\"v\"", Json.encodeToString(u.serializerOf(String::class)!!, "v"))
        assertNull(u.serializerOf(Thread::class))
        val module = EmptySerializersModule()
        assertEquals(2, u.serializersForArguments(module, listOf(typeOf<Int>(), typeOf<List<String>>()), true)!!.size)
        // With false, an argument type that has no serializer makes the whole result null; with
        // true, the same case throws, naming the class.
        assertNull(u.serializersForArguments(module, listOf(typeOf<Int>(), typeOf<Thread>()), false))
        val e = assertThrows(SerializationException::class.java) { u.serializersForArguments(module, listOf(typeOf<Thread>()), true) }
        assertTrue(e.message!!.contains("'Thread' is not found"))
    }

    /**
     * buildJson hands the builder over untyped, so it is cast before the settings block runs.
     */
    private fun json(block: JsonFormatBuilder.() -> Unit) = u.buildJson { (it as JsonFormatBuilder).block() }

    @Test
    fun jsonSettings() {
        val f = json { prettyPrint = true; prettyPrintIndent = "\t"; isLenient = true }
        val map = MapSerializer(String.serializer(), Int.serializer())
        assertTrue(f.settings.isLenient && !f.settings.ignoreUnknownKeys)
        assertEquals("{\n\t\"a\": 1\n}", f.encodeToString(map, mapOf("a" to 1)))
        assertEquals(mapOf("b" to 2), f.decodeFromString(map, "{b: 2}"))
        // Rejected cases: an indent set without prettyPrint, an indent that is not whitespace, and
        // array polymorphism together with a custom class discriminator.
        iae { json { prettyPrintIndent = "  " } }
        iae { json { prettyPrint = true; prettyPrintIndent = "-" } }
        iae { json { useArrayPolymorphism = true; classDiscriminator = "kind" } }
    }

    @Test
    fun queues() {
        // Sends 0..n-1 with trySend, ignoring failures; held then drains the queue with tryReceive
        // until it gets nothing.
        fun q(cap: Int, p: OverflowPolicy?, mask: Int, n: Int) = u.createQueue(cap, p, mask).apply { repeat(n) { trySend(it) } }
        fun held(c: BufferedQueue) = generateSequence { c.tryReceive().getOrNull() }.toList()
        // With capacity 2 and SUSPEND, the third send fails, so the queue keeps the first two.
        assertEquals(listOf(0, 1), held(q(2, SUSPEND, 0, 3)))
        // Capacity -2 keeps 64 of 70 sends.
        assertEquals(64, held(q(-2, null, 2, 70)).size)
        assertEquals(listOf<Any>(), held(q(5, null, 3, 1)))
        assertEquals(1000, held(q(Int.MAX_VALUE, null, 2, 1000)).size)
        // DROP_OLDEST keeps the newest two, while capacity 0 with DROP_LATEST keeps only the first
        // send.
        assertEquals(listOf(1, 2), held(q(2, DROP_OLDEST, 0, 3)))
        assertEquals(listOf(0), held(q(0, DROP_LATEST, 0, 3)))
        assertEquals(listOf(2), held(q(-1, null, 2, 3)))
        // A capacity of -1 together with an explicit DROP_LATEST policy is rejected.
        iae { u.createQueue(-1, DROP_LATEST, 0) }
    }

    @Suppress("UNCHECKED_CAST")
    @Test
    fun coroutinesAndUndeliveredHandlers() {
        var result: Result<Any?>? = null
        val done = Continuation<Any?>(EmptyCoroutineContext) { result = it }
        val block: suspend () -> Any? = { "ran" }
        // The created continuation runs the block, and its result reaches done.
        u.startCoroutine(block.createCoroutineUnintercepted(done) as Continuation<Any?>, done)
        assertEquals("ran", result!!.getOrNull())
        val broken = Continuation<Any?>(EmptyCoroutineContext) { error("boom") }
        // If resuming throws, startCoroutine rethrows the exception and also passes that same
        // instance to done as a failure.
        val e = assertThrows(IllegalStateException::class.java) { u.startCoroutine(broken, done) }
        assertSame(e, result!!.exceptionOrNull())

        val seen = mutableListOf<Throwable>()
        val context = CoroutineExceptionHandler { _, t -> seen += t }
        val failing: Action = { error("no $it") }
        // A failing handler is wrapped in an UndeliveredElementException and reported to the
        // context's CoroutineExceptionHandler. A handler that does not throw, like the one for 9,
        // reports nothing.
        u.callUndeliveredHandler(failing, 7, context)
        u.bindUndeliveredHandler(failing, 8, context).invoke(RuntimeException())
        u.callUndeliveredHandler({}, 9, context)
        assertEquals(listOf("no 7", "no 8"), seen.map { (it as UndeliveredElementException).cause!!.message })
        val first = seen[0] as UndeliveredElementException
        // With an exception already present, the new failure is added to it as suppressed, and the
        // same instance is returned.
        assertSame(first, u.callUndeliveredHandlerCatching(failing, 10, first))
        assertEquals("no 10", first.suppressed.single().message)
    }

    @Test
    fun taskLogAndDurations() {
        val lines = mutableListOf<String>()
        ThreadPool.logger.level = Level.FINE
        // The filter records each message and returns false, so nothing is published. Level FINE
        // lets fine-level records reach the filter.
        ThreadPool.logger.filter = Filter { lines += it.message; false }
        u.logTask(Task("refresh"), TaskQueue("Q1"), "starting")
        // The queue name comes first, then the message padded to a fixed width, then the task
        // name.
        assertEquals(listOf("Q1 starting              : refresh"), lines)
        val ns = listOf<Long>(0, 999_499, 999_600, 1_499_999, 2_500_000_000, -1_500, -999_500_000)
        // Values round to the nearest unit, with halves going away from zero: 999_499 ns is 999
        // µs, 999_600 ns becomes 1 ms, 2_500_000_000 ns becomes 3 s, and -1_500 ns becomes -2 µs.
        // Numbers are right-aligned in three columns, and units are padded to two characters.
        assertEquals(listOf("  0 µs", "999 µs", "  1 ms", "  1 ms", "  3 s ", " -2 µs", " -1 s "), ns.map(u::formatDuration))
    }

    @Test
    fun permissionsPropertiesAndChecks() {
        assertTrue(u.checkOpPermission(Process.myUid(), ctx, ctx.packageName))
        // The calling uid matches its own package only.
        assertFalse(u.checkOpPermission(Process.myUid(), ctx, "com.example.other"))
        val prf = u.serviceProperties(SHA256Digest(), 256, PRF)
        assertEquals(256 to "SHA-256", prf.bitsOfSecurity() to prf.serviceName)
        // PRF reports the digest's full 256 bits, while SIGNING reports half of them, 128.
        assertEquals(128, u.serviceProperties(SHA256Digest(), 256, SIGNING).bitsOfSecurity())
        assertEquals("bad", iae { u.checkArgument(false, "bad") }.message)
        assertThrows(NullPointerException::class.java) { u.checkNotNull(null) }
        assertTrue(u.objectsEqual(null, null) && u.objectsEqual("a", "a"))
        assertFalse(u.objectsEqual(null, "a") || u.objectsEqual("a", null))
    }
}
