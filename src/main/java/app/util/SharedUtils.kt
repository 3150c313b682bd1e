/*
 * Holds a companion of static helpers over several unrelated areas: five-word (160-bit) unsigned
 * integer arithmetic on IntArray limbs, carry-less polynomial arithmetic on LongArray words,
 * reduction of a 64-byte value into 32 bytes, serializer selection, channel queue creation, JSON
 * format building, and Android resource and view lookups. Field operations share one pattern:
 * fieldMultiply or BitInterleave.interleave fills an eight-word intermediate, and reduceWide folds
 * it back to four words, which is how multiply, squareReduce and squareRepeated get their results.
 * Serializer helpers chain: serializersForArguments resolves one serializer per type argument
 * through serializerFor or SerializerLookup, and createSerializer consumes such a list. The only
 * shared state is the constant fields in the companion; every method works on the arrays and
 * objects passed to it.
 */
package app.util

import android.app.AppOpsManager
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.ColorStateListDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.util.TypedValue
import android.view.InputEvent
import android.view.ViewGroup
import androidx.appcompat.widget.TintTypedArray
import app.cert.Marker
import app.download.DispatchSupport
import arith.WideMath
import bits.BitInterleave
import builtins.BuiltinSerializers
import builtins.EntrySerializer
import builtins.ListLikeSerializer
import builtins.MapLikeSerializer
import builtins.ObjectArraySerializer
import builtins.TripletSerializer
import bytes.Packing
import callbacks.BoundCallback
import channels.BufferedQueue
import channels.ConflatedQueue
import channels.OverflowPolicy
import channels.QueueDefaults
import collections.CollectionUtils
import core.KeyValuePair
import core.Triplet
import core.UnitResult
import coroutines.ExecutionContext
import coroutines.ResumeCallback
import errors.SerializerErrors
import functions.Action
import json.DefaultJson
import json.JsonFormatBuilder
import json.JsonFormatImpl
import json.JsonSettings
import coroutines.UndeliveredElementException
import kotlinx.coroutines.channels.Channel
import lookup.SerializerLookup
import measure.Dimension
import model.Entry
import modules.SerializerModule
import org.bouncycastle.crypto.CryptoServicePurpose
import org.bouncycastle.crypto.Digest
import org.bouncycastle.util.Pack
import props.ServiceProperties
import res.ColorResources
import results.ResultUnwrapper
import runtime.ExceptionHandlers
import runtime.ReflectionUtils
import serializers.ClassSupplier
import serializers.ValueSerializer
import sizing.Dimensions
import sizing.PixelDimension
import sizing.TargetSize
import sizing.ViewSizeSource
import tasks.Task
import tasks.TaskQueue
import tasks.ThreadPool
import types.ClassRef
import types.ParameterList
import types.ResourceLoader
import wrappers.PackageWrappers
import java.math.BigInteger
import java.util.logging.Logger
import kotlin.coroutines.intrinsics.intercepted

/**
 * Subclasses supply the four abstract operations and the UriHandler members; every method in the
 * companion is static and reads no instance state. The first three abstract operations take a
 * ResumeCallback as their last argument and return Any?, and nothing here constrains what that
 * value is.
 */
abstract class SharedUtils : UriHandler {

    abstract fun fetchApiStatus(continuation: ResumeCallback): Any?

    abstract fun registerSource(uri: Uri, inputEvent: InputEvent, continuation: ResumeCallback): Any?

    abstract fun registerTrigger(uri: Uri, continuation: ResumeCallback): Any?

    abstract fun applyAction(action: Action): Any?

    companion object {
        @JvmField
        val MARKER: Marker = Marker(12)

        // Eight 32-bit words stored least significant first, the same word order decodeWords
        // produces from little-endian bytes; the upper words are zero except the last.
        @JvmField
        val ORDER: IntArray = intArrayOf(1559614445, 1477600026, -1560830762, 350157278, 0, 0, 0, 268435456)

        // Sixteen words in the same least-significant-first order, twice the width of ORDER.
        @JvmField
        val ORDER_SQUARED: IntArray = intArrayOf(-1424848535, -487721339, 580428573, 1745064566, -770181698,
            1036971123, 461123738, -1582065343, 1268693629, -889041821, -731974758, 43769659, 0, 0, 0, 16777216)

        @JvmField
        val DEFAULT_ENTRY: Entry = Entry()

        // The single element is the same object as DEFAULT_ENTRY, so both fields share one
        // instance.
        @JvmField
        val DEFAULT_ENTRIES: Array<Entry> = arrayOf(DEFAULT_ENTRY)

        // Prefers loading the drawable by resource id through ResourceLoader, and falls back to
        // the TypedArray's own getDrawable when the attribute is absent, is not a resource
        // reference, or the loader returns null.
        @JvmStatic
        fun resolveDrawable(context: Context, array: TypedArray, index: Int): Drawable? {
            if (array.hasValue(index)) {
                val resourceId: Int = array.getResourceId(index, 0)
                // A resource id of 0 means the attribute value is not a resource reference, so the
                // loader is skipped.
                if (resourceId != 0) {
                    val drawable: Drawable? = ResourceLoader.loadDrawable(context, resourceId)
                    if (drawable != null) return drawable
                }
            }
            return array.getDrawable(index)
        }

        // Signed-digit recoding of the bits of a into out, one digit per set position.
        @JvmStatic
        fun packBits(numBits: Int, out: ByteArray, a: IntArray) {
            // tmp holds two entries per input word; each entry carries 16 new bits in its low half
            // and the next 16 bits above them in its high half, so a window that starts near bit
            // 15 can still read numBits bits without touching the next entry.
            val length: Int = a.size * 2
            val tmp: IntArray = IntArray(length)
            // The top word's sign bit fills the bits above the number, so a negative top word
            // extends correctly into the last half-word.
            var extWord: Int = a[a.size - 1] shr 31
            var i: Int = a.size
            var pos: Int = length
            // Walks from the most significant word down; extWord is always the word just above,
            // supplying the high half of the odd entries.
            while (--i >= 0) {
                val extended: Int = a[i]
                tmp[--pos] = (extWord shl 16) or (extended ushr 16)
                tmp[--pos] = extended
                extWord = extended
            }
            // Shifting a digit left by shift and back with an arithmetic shift keeps its low
            // numBits bits as a signed value.
            val shift: Int = 32 - numBits
            var t: Int = 0
            var bit: Int = 0
            var carry: Int = 0
            // out must hold at least a.size * 32 bytes, because the index (t shl 4) + bit reaches
            // 32 * a.size - 1. Only positions that get a digit are written, so the caller must
            // clear out first.
            while (t < length) {
                val word: Int = tmp[t]
                while (bit < 16) {
                    val shifted: Int = word ushr bit
                    // A bit equal to carry yields no digit: with carry 0 a zero bit is simply
                    // zero, and with carry 1 a one bit plus the carry is zero and the carry moves
                    // up a place.
                    if ((shifted and 1) == carry) {
                        bit++
                        continue
                    }
                    // (shifted or 1) handles both digit cases: an odd bit without carry, or a zero
                    // bit absorbing the carry. With numBits 4, low bits 1011 give 11, which
                    // sign-extends to -5, so carry becomes 1.
                    val digit: Int = (shifted or 1) shl shift
                    out[(t shl 4) + bit] = (digit shr shift).toByte()
                    // Taking a digit consumes numBits positions, so the next nonzero digit lies at
                    // least numBits bits above it.
                    bit += numBits
                    carry = digit ushr 31
                }
                // Moving to the next entry subtracts 16 from bit, so a window that ran past
                // position 15 continues at the matching offset in the next entry.
                t++
                bit -= 16
            }
        }

        // Builds a width and a height from layout params, falling back to the measured size, and
        // returns null when either side resolves to no positive pixel size.
        @JvmStatic
        fun resolveSize(source: ViewSizeSource): TargetSize? {
            val layoutParams = source.view.layoutParams
            var height: Int = -1
            // With no layout params the width is -1, which is not WRAP_CONTENT, so the
            // measured-size fallback decides it.
            val width: Int = if (layoutParams == null) -1 else layoutParams.width
            val view = source.view
            val viewWidth: Int = view.width
            val subtractPadding: Boolean = source.subtractPadding
            var verticalPadding: Int = 0
            val horizontalPadding: Int = if (subtractPadding) view.paddingLeft + view.paddingRight else 0
            // UNDEFINED serves both as the width when the layout width is WRAP_CONTENT and as the
            // height when the layout height is WRAP_CONTENT.
            var heightDimension: Dimension? = Dimensions.UNDEFINED
            val widthDimension: Dimension?
            if (width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                widthDimension = heightDimension
            } else {
                // MATCH_PARENT is -1, so subtracting padding makes this non-positive and the
                // measured width is used. For MATCH_PARENT with a 300-pixel view and 10 pixels of
                // padding on each side, available is -21 and the result is PixelDimension(280).
                val available: Int = width - horizontalPadding
                widthDimension = if (available > 0) {
                    PixelDimension(available)
                } else {
                    val measured: Int = viewWidth - horizontalPadding
                    if (measured > 0) PixelDimension(measured) else null
                }
            }
            // A view that reports a width of 0, as before it has been laid out, gives null here
            // and stops before the height is examined.
            if (widthDimension == null) {
                return null
            }
            val heightParams = view.layoutParams
            if (heightParams != null) {
                height = heightParams.height
            }
            val viewHeight: Int = view.height
            if (subtractPadding) {
                verticalPadding = view.paddingTop + view.paddingBottom
            }
            // The height follows the same rules as the width: an explicit size minus padding
            // first, then the measured height minus padding, otherwise null.
            if (height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                val available: Int = height - verticalPadding
                heightDimension = if (available > 0) {
                    PixelDimension(available)
                } else {
                    val measured: Int = viewHeight - verticalPadding
                    if (measured > 0) PixelDimension(measured) else null
                }
            }
            if (heightDimension == null) {
                return null
            }
            return TargetSize(widthDimension, heightDimension)
        }

        // Compares five-word unsigned values from the most significant word (index 4) down,
        // returning true on equality.
        @JvmStatic
        fun greaterOrEqual(x: IntArray, y: IntArray): Boolean {
            for (i: Int in 4 downTo 0) {
                // XOR with Int.MIN_VALUE maps unsigned order onto signed order, so 0xFFFFFFFF
                // becomes Int.MAX_VALUE and 1 becomes Int.MIN_VALUE + 1, and a plain signed
                // comparison then ranks them correctly.
                val xi: Int = x[i] xor Int.MIN_VALUE
                val yi: Int = Int.MIN_VALUE xor y[i]
                if (xi < yi) return false
                if (xi > yi) return true
            }
            return true
        }

        // Splits four 64-bit words into 59-bit limbs.
        @JvmStatic
        fun splitLimbs(x: LongArray, z: LongArray) {
            // Limbs start at bits 0, 59, 118 and 177 of the 256-bit input, and the mask keeps 59
            // bits, so each limb product in karatsubaStep fits the split it writes.
            val x0: Long = x[0]
            val x1: Long = x[1]
            val x2: Long = x[2]
            val x3: Long = x[3]
            z[0] = x0 and 0x7ffffffffffffffL
            z[1] = ((x0 ushr 59) xor (x1 shl 5)) and 0x7ffffffffffffffL
            z[2] = ((x1 ushr 54) xor (x2 shl 10)) and 0x7ffffffffffffffL
            // The last limb is not masked and takes bits 177 and up; when x[3] is below 2^41, as
            // reduceWide leaves it, the shift by 15 drops no set bits.
            z[3] = (x2 ushr 49) xor (x3 shl 15)
        }

        // Carry-less multiplication into an unreduced 8-word product.
        @JvmStatic
        fun fieldMultiply(a: LongArray, b: LongArray, out: LongArray) {
            // out is combined by XOR throughout, so it must be all zero on entry; multiply
            // supplies a fresh array.
            val la: LongArray = LongArray(4)
            val lb: LongArray = LongArray(4)
            splitLimbs(a, la)
            splitLimbs(b, lb)
            // tmp is the lookup table karatsubaStep rebuilds on every call; index 0 is never
            // written, so it stays zero as that table requires.
            val tmp: LongArray = LongArray(8)
            karatsubaStep(tmp, la[0], lb[0], out, 0)
            karatsubaStep(tmp, la[1], lb[1], out, 1)
            karatsubaStep(tmp, la[2], lb[2], out, 2)
            karatsubaStep(tmp, la[3], lb[3], out, 3)
            // Each karatsubaStep at offset i XORs a limb product into out[i] and out[i + 1], so
            // after four calls neighbouring products overlap. The sweep runs from high index to
            // low so every word reads its lower neighbour before that neighbour changes; running
            // upward would mix in words that were already updated.
            var i: Int = 5
            while (i > 0) {
                out[i] = out[i] xor out[i - 1]
                i--
            }
            // Products of XOR-ed limb sums give Karatsuba's middle terms; over carry-less
            // arithmetic addition and subtraction are both XOR, so no borrows arise.
            karatsubaStep(tmp, la[0] xor la[1], lb[0] xor lb[1], out, 1)
            karatsubaStep(tmp, la[2] xor la[3], lb[2] xor lb[3], out, 3)
            // This sweep steps by two words, combining the two-limb halves, and again runs
            // downward for the same reason as the first sweep.
            i = 7
            while (i > 1) {
                out[i] = out[i] xor out[i - 2]
                i--
            }
            // The top Karatsuba level: the limb sums of the lower and upper halves are multiplied
            // through the same step, with the two partial products collected in sA.
            val a0: Long = la[0] xor la[2]
            val a1: Long = la[1] xor la[3]
            val b0: Long = lb[0] xor lb[2]
            val b1: Long = lb[1] xor lb[3]
            karatsubaStep(tmp, a0 xor a1, b0 xor b1, out, 3)
            val sA: LongArray = LongArray(3)
            karatsubaStep(tmp, a0, b0, sA, 0)
            karatsubaStep(tmp, a1, b1, sA, 1)
            val s0: Long = sA[0]
            val s1: Long = sA[1]
            val s2: Long = sA[2]
            // s0, s1 and s2 form a three-word product that is XORed in at two overlapping
            // positions, s0 into words 2 and 3, s1 into 3 and 4, s2 into 4 and 5, to complete the
            // middle term.
            val z2: Long = out[2] xor s0
            out[2] = z2
            val z3: Long = s0 xor s1 xor out[3]
            out[3] = z3
            val z4: Long = s1 xor s2 xor out[4]
            out[4] = z4
            val z5: Long = s2 xor out[5]
            out[5] = z5
            val z0: Long = out[0]
            val z1: Long = out[1]
            val z6: Long = out[6]
            val z7: Long = out[7]
            // Repacks the 59-bit-per-word result into 64-bit words; output word k takes z_k
            // shifted right by 5k and z_(k+1) shifted left by 59 - 5k. The low 5 bits of z1 land
            // at bits 59 to 63 of out[0], and the rest of z1 starts out[1].
            out[0] = z0 xor (z1 shl 59)
            out[1] = (z1 ushr 5) xor (z2 shl 54)
            out[2] = (z2 ushr 10) xor (z3 shl 49)
            out[3] = (z3 ushr 15) xor (z4 shl 44)
            out[4] = (z4 ushr 20) xor (z5 shl 39)
            out[5] = (z5 ushr 25) xor (z6 shl 34)
            out[6] = (z6 ushr 30) xor (z7 shl 29)
            out[7] = z7 ushr 35
        }

        // Carry-less multiply of x and y, accumulated into z at zOff.
        @JvmStatic
        fun karatsubaStep(u: LongArray, x: Long, y: Long, z: LongArray, zOff: Int) {
            // Fills u[k] with the carry-less product of k and y for k from 1 to 7, so three bits
            // of x select a precomputed multiple. y must fit in 59 bits for the shifted table
            // entries to stay within 64 bits.
            u[1] = y
            val y2: Long = y shl 1
            u[2] = y2
            val y3: Long = y2 xor y
            u[3] = y3
            val y4: Long = y2 shl 1
            u[4] = y4
            u[5] = y4 xor y
            val y6: Long = y3 shl 1
            u[6] = y6
            u[7] = y6 xor y
            // The first window handles bits 0 to 5 of x as two 3-bit lookups, the upper one
            // shifted by 3.
            val j: Int = x.toInt()
            val first: Long = u[j and 7]
            var low: Long = (u[(j ushr 3) and 7] shl 3) xor first
            var high: Long = 0L
            // The loop then takes windows at bits 54, 48 down to 6; since x has at most 59 bits,
            // the window at 54 covers its top bits.
            var k: Int = 54
            do {
                val bits: Int = (x ushr k).toInt()
                val term: Long = u[bits and 7] xor (u[(bits ushr 3) and 7] shl 3)
                low = low xor (term shl k)
                // Kotlin takes Long shift counts modulo 64, so ushr -k shifts right by 64 - k and
                // keeps the bits that shl k pushed out of low. For k = 54 that is a right shift of
                // 10.
                high = high xor (term ushr -k)
                k -= 6
            } while (k > 0)
            // Splits the up-to-117-bit product at bit 59: the low 59 bits go into z[zOff] and the
            // rest into z[zOff + 1], both by XOR, so products from several calls accumulate in one
            // array.
            z[zOff] = z[zOff] xor (0x7ffffffffffffffL and low)
            z[zOff + 1] = z[zOff + 1] xor ((low ushr 59) xor (high shl 5))
        }

        // Writes the interleaved eight-word form of x into z without reducing it; squareReduce
        // reduces the same intermediate.
        @JvmStatic
        fun squareExpand(x: LongArray, z: LongArray) {
            BitInterleave.interleave(4, x, z)
        }

        // A scale of exactly 1.3 counts as large; 1.15 does not.
        @JvmStatic
        fun isFontScaleLarge(context: Context): Boolean {
            return context.resources.configuration.fontScale >= 1.3f
        }

        // Checks for the value 1 in five-word least-significant-first form: word 0 is 1 and words
        // 1 to 4 are 0.
        @JvmStatic
        fun isOne(x: IntArray): Boolean {
            if (x[0] != 1) return false
            for (i: Int in 1 until 5) {
                if (x[i] != 0) return false
            }
            return true
        }

        // Uses equals, so any TargetSize equal to ORIGINAL matches, not only that instance.
        @JvmStatic
        fun isDefaultSize(s: TargetSize): Boolean {
            return s == TargetSize.ORIGINAL
        }

        @JvmStatic
        fun isZero(x: IntArray): Boolean {
            for (i: Int in 0 until 5) {
                if (x[i] != 0) return false
            }
            return true
        }

        // Schoolbook 5 x 5 multiplication into ten words; product must hold at least ten entries
        // and is fully overwritten, so its prior contents do not matter.
        @JvmStatic
        fun multiplyLimbs(a: IntArray, b: IntArray, product: IntArray) {
            val y0: Long = b[0].toLong() and 0xFFFFFFFFL
            val y1: Long = b[1].toLong() and 0xFFFFFFFFL
            val y2: Long = b[2].toLong() and 0xFFFFFFFFL
            val y3: Long = b[3].toLong() and 0xFFFFFFFFL
            val y4: Long = b[4].toLong() and 0xFFFFFFFFL
            val a0: Long = a[0].toLong() and 0xFFFFFFFFL
            // The first row writes product[0..5] without reading them, which is why product need
            // not start cleared.
            var carry: Long = a0 * y0
            product[0] = carry.toInt()
            carry = a0 * y1 + (carry ushr 32)
            product[1] = carry.toInt()
            carry = a0 * y2 + (carry ushr 32)
            product[2] = carry.toInt()
            carry = a0 * y3 + (carry ushr 32)
            product[3] = carry.toInt()
            carry = a0 * y4 + (carry ushr 32)
            product[4] = carry.toInt()
            product[5] = (carry ushr 32).toInt()
            // Each later row adds into product[i..i+4] and sets product[i + 5] fresh; the worst
            // step is (2^32 - 1)^2 + 2(2^32 - 1) = 2^64 - 1, which still fits an unsigned Long, so
            // ushr 32 extracts the carry exactly.
            var i: Int = 1
            while (i < 5) {
                val ai: Long = a[i].toLong() and 0xFFFFFFFFL
                carry = ai * y0 + (product[i].toLong() and 0xFFFFFFFFL)
                product[i] = carry.toInt()
                carry = ai * y1 + (product[i + 1].toLong() and 0xFFFFFFFFL) + (carry ushr 32)
                product[i + 1] = carry.toInt()
                carry = ai * y2 + (product[i + 2].toLong() and 0xFFFFFFFFL) + (carry ushr 32)
                product[i + 2] = carry.toInt()
                carry = ai * y3 + (product[i + 3].toLong() and 0xFFFFFFFFL) + (carry ushr 32)
                product[i + 3] = carry.toInt()
                carry = ai * y4 + (product[i + 4].toLong() and 0xFFFFFFFFL) + (carry ushr 32)
                product[i + 4] = carry.toInt()
                product[i + 5] = (carry ushr 32).toInt()
                i++
            }
        }

        // Adds the ten-word product of the two five-word inputs to the existing contents of out,
        // in place.
        @JvmStatic
        fun mulAddTo(magnitudeA: IntArray, magnitudeB: IntArray, out: IntArray): Int {
            val y0: Long = magnitudeB[0].toLong() and 0xFFFFFFFFL
            val y1: Long = magnitudeB[1].toLong() and 0xFFFFFFFFL
            val y2: Long = magnitudeB[2].toLong() and 0xFFFFFFFFL
            val y3: Long = magnitudeB[3].toLong() and 0xFFFFFFFFL
            val y4: Long = magnitudeB[4].toLong() and 0xFFFFFFFFL
            var carry: Long = 0L
            for (i: Int in 0 until 5) {
                val ai: Long = magnitudeA[i].toLong() and 0xFFFFFFFFL
                val prod0: Long = ai * y0 + (out[i].toLong() and 0xFFFFFFFFL)
                out[i] = prod0.toInt()
                val prod1: Long = ai * y1 + (out[i + 1].toLong() and 0xFFFFFFFFL) + (prod0 ushr 32)
                out[i + 1] = prod1.toInt()
                val prod2: Long = ai * y2 + (out[i + 2].toLong() and 0xFFFFFFFFL) + (prod1 ushr 32)
                out[i + 2] = prod2.toInt()
                val prod3: Long = ai * y3 + (out[i + 3].toLong() and 0xFFFFFFFFL) + (prod2 ushr 32)
                out[i + 3] = prod3.toInt()
                val prod4: Long = ai * y4 + (out[i + 4].toLong() and 0xFFFFFFFFL) + (prod3 ushr 32)
                out[i + 4] = prod4.toInt()
                // Unlike multiplyLimbs, the top word of each row already holds data, so the row's
                // carry, the existing word and the carry left from the previous row are summed
                // together.
                val top: Long = (prod4 ushr 32) + (out[i + 5].toLong() and 0xFFFFFFFFL) + carry
                out[i + 5] = top.toInt()
                carry = top ushr 32
            }
            // The carry out of out[9], 0 or 1, marks a sum that no longer fits in 320 bits.
            return carry.toInt()
        }

        // Full field product: an eight-word carry-less product into a fresh zeroed array, then
        // reduced to four words in z.
        @JvmStatic
        fun multiply(x: LongArray, y: LongArray, z: LongArray) {
            val tmp: LongArray = LongArray(8)
            fieldMultiply(x, y, tmp)
            reduceWide(tmp, z)
        }

        // Picks a serializer by exact class equality against known collection, map, entry and
        // triple classes, so a subclass such as a custom ArrayList subclass does not match and
        // goes to SerializerLookup instead.
        @JvmStatic
        fun createSerializer(
            kClass: ClassRef,
            argSerializers: ArrayList<ValueSerializer>,
            elementClass: ClassSupplier
        ): ValueSerializer? {
            // argSerializers must contain as many entries as the matched branch reads: one for
            // collections and arrays, two for maps and entries, three for Triplet. The integer
            // passed to each constructor picks one of its variants: HashSet gets 1 while Set and
            // LinkedHashSet get 2, and HashMap gets 0 while Map and LinkedHashMap get 1.
            var serializer: ValueSerializer? = when {
                kClass == ReflectionUtils.kotlinClass(Collection::class.java) ||
                    kClass == ReflectionUtils.kotlinClass(List::class.java) ||
                    kClass == ReflectionUtils.kotlinClass(ArrayList::class.java) ->
                    ListLikeSerializer(argSerializers[0], 0)

                kClass == ReflectionUtils.kotlinClass(HashSet::class.java) ->
                    ListLikeSerializer(argSerializers[0], 1)

                kClass == ReflectionUtils.kotlinClass(Set::class.java) ||
                    kClass == ReflectionUtils.kotlinClass(LinkedHashSet::class.java) ->
                    ListLikeSerializer(argSerializers[0], 2)

                kClass == ReflectionUtils.kotlinClass(HashMap::class.java) ->
                    MapLikeSerializer(argSerializers[0], argSerializers[1], 0)

                kClass == ReflectionUtils.kotlinClass(Map::class.java) ||
                    kClass == ReflectionUtils.kotlinClass(LinkedHashMap::class.java) ->
                    MapLikeSerializer(argSerializers[0], argSerializers[1], 1)

                kClass == ReflectionUtils.kotlinClass(Map.Entry::class.java) ->
                    EntrySerializer(argSerializers[0], argSerializers[1], 0)

                kClass == ReflectionUtils.kotlinClass(KeyValuePair::class.java) ->
                    EntrySerializer(argSerializers[0], argSerializers[1], 1)

                kClass == ReflectionUtils.kotlinClass(Triplet::class.java) ->
                    TripletSerializer(argSerializers[0], argSerializers[1], argSerializers[2])

                // Any array class is matched after the fixed classes; its element class comes from
                // elementClass, which is invoked only in this branch.
                kClass.java.isArray ->
                    ObjectArraySerializer(elementClass.invoke() as ClassRef, argSerializers[0])

                else -> null
            }
            // When no known class matches, the argument serializers are spread into
            // SerializerLookup.constructSerializer, whose result, possibly null, is returned.
            if (serializer == null) {
                serializer = SerializerLookup.constructSerializer(kClass, *argSerializers.toTypedArray())
            }
            return serializer
        }

        // Reduces an 8-word product to 4 words.
        @JvmStatic
        fun reduceWide(wide: LongArray, z: LongArray) {
            // Folds the upper words into the lower four; wide is only read, so z may be a separate
            // array.
            val w0: Long = wide[0]
            val w1: Long = wide[1]
            val w2: Long = wide[2]
            val w3: Long = wide[3]
            val w4: Long = wide[4]
            val w5: Long = wide[5]
            val w6: Long = wide[6]
            val w7: Long = wide[7]
            // w7 is folded first, then w6, each fold spreading a word's bits over lower words; t5
            // and t4 then fold down in turn.
            val t5: Long = w5 xor (w7 ushr 31)
            val t4: Long = w4 xor ((w7 ushr 41) xor (w7 shl 33)) xor (w6 ushr 31)
            val t3: Long = w3 xor (w7 shl 23) xor ((w6 ushr 41) xor (w6 shl 33)) xor (t5 ushr 31)
            // carry holds the bits of t3 above bit 41, the part that still lies past the four-word
            // result.
            val carry: Long = t3 ushr 41
            // carry is XORed in at bit 0 and, shifted by 10, into word 1; a set bit just above bit
            // 41 of word 3 reappears at bit 0 and bit 74.
            z[0] = w0 xor (t4 shl 23) xor carry
            z[1] = (carry shl 10) xor (w1 xor (t5 shl 23) xor ((t4 ushr 41) xor (t4 shl 33)))
            z[2] = w2 xor (w6 shl 23) xor ((t5 ushr 41) xor (t5 shl 33)) xor (t4 ushr 31)
            // Only 41 bits of word 3 remain, so results have at most 233 bits, the bound
            // splitLimbs relies on.
            z[3] = 0x1ffffffffffL and t3
        }

        // Reduces a 64-byte value modulo the group order into 32 bytes.
        @JvmStatic
        fun reduceScalar(bs: ByteArray): ByteArray {
            // bs must be at least 64 bytes, since byte 63 is read. Limbs have 28-bit spacing: each
            // 7-byte group yields one full 4-byte read and one 3-byte read shifted left by 4, so
            // the low 4 bits of the shifted limb are zero and the top 4 bits of the 4-byte read
            // overlap it until carries are normalised.
            val x00: Long = Pack.littleEndianToInt(bs, 0).toLong() and 0xffffffffL
            val x01: Long = (Pack.littleEndianToInt_Low(bs, 4, 3) shl 4).toLong() and 0xffffffffL
            val x02: Long = Pack.littleEndianToInt(bs, 7).toLong() and 0xffffffffL
            val x03: Long = (Pack.littleEndianToInt_Low(bs, 11, 3) shl 4).toLong() and 0xffffffffL
            val x04: Long = Pack.littleEndianToInt(bs, 14).toLong() and 0xffffffffL
            val x05: Long = (Pack.littleEndianToInt_Low(bs, 18, 3) shl 4).toLong() and 0xffffffffL
            val x06: Long = Pack.littleEndianToInt(bs, 21).toLong() and 0xffffffffL
            val x07: Long = (Pack.littleEndianToInt_Low(bs, 25, 3) shl 4).toLong() and 0xffffffffL
            val x08: Long = Pack.littleEndianToInt(bs, 28).toLong() and 0xffffffffL
            val x09: Long = (Pack.littleEndianToInt_Low(bs, 32, 3) shl 4).toLong() and 0xffffffffL
            val x10: Long = Pack.littleEndianToInt(bs, 35).toLong() and 0xffffffffL
            val x11: Long = (Pack.littleEndianToInt_Low(bs, 39, 3) shl 4).toLong() and 0xffffffffL
            val x12: Long = Pack.littleEndianToInt(bs, 42).toLong() and 0xffffffffL
            val w13: Int = Pack.littleEndianToInt_Low(bs, 46, 3) shl 4
            val w14: Int = Pack.littleEndianToInt(bs, 49)
            val w15: Int = Pack.littleEndianToInt_Low(bs, 53, 3) shl 4
            val x14: Long = w14.toLong() and 0xffffffffL
            val w16: Int = Pack.littleEndianToInt(bs, 56)
            val w17: Int = Pack.littleEndianToInt_Low(bs, 60, 3) shl 4
            val x16: Long = w16.toLong() and 0xffffffffL
            // The last byte is kept on its own as the top limb, and x16 and x14 are split at 28
            // bits, with their upper parts added to the next limb.
            val x18: Long = bs[63].toLong() and 0xffL
            val x17: Long = (w17.toLong() and 0xffffffffL) + (x16 shr 28)
            val x16b: Long = x16 and 0xfffffffL
            // The highest limbs are folded into lower ones with fixed multipliers. The arithmetic
            // is signed, so intermediate limbs can go negative, and shr 28 carries a negative
            // borrow up to the next limb.
            val x12b: Long = x12 - x18 * -6428113L - x17 * 5343L
            val x11b: Long = x11 - x18 * 127719000L - x17 * -6428113L - x16b * 5343L
            val x15: Long = (w15.toLong() and 0xffffffffL) + (x14 shr 28)
            val x14b: Long = x14 and 0xfffffffL
            val x10b: Long = x10 - x18 * 19280294L - x17 * 127719000L - x16b * -6428113L - x15 * 5343L
            val x09b: Long = x09 - x18 * -50998291L - x17 * 19280294L - x16b * 127719000L - x15 * -6428113L -
                x14b * 5343L
            val x13: Long = (w13.toLong() and 0xffffffffL) - x18 * 5343L + (x12b shr 28)
            val x12c: Long = (x12b and 0xfffffffL) + (x11b shr 28)
            val x07b: Long = x07 - x16b * -50998291L - x15 * 19280294L - x14b * 127719000L - x13 * -6428113L -
                x12c * 5343L
            val x11c: Long = (x11b and 0xfffffffL) + (x10b shr 28)
            val x10c: Long = (x10b and 0xfffffffL) + (x09b shr 28)
            val x08b: Long = x08 - x17 * -50998291L - x16b * 19280294L - x15 * 127719000L - x14b * -6428113L -
                x13 * 5343L + (x07b shr 28)
            val x08c: Long = x08b and 0xfffffffL
            // topBit takes bit 27 of limb 8 out of it and adds it to limb 9, so limb 9 is folded
            // down in the next lines; correction subtracts topBit back.
            val topBit: Long = x08c ushr 27
            val x09c: Long = (x09b and 0xfffffffL) + (x08b shr 28) + topBit
            val x00b: Long = x00 - x09c * -50998291L
            val x01b: Long = x01 - x10c * -50998291L - x09c * 19280294L + (x00b shr 28)
            val x02b: Long = x02 - x11c * -50998291L - x10c * 19280294L - x09c * 127719000L + (x01b shr 28)
            val x03b: Long = x03 - x12c * -50998291L - x11c * 19280294L - x10c * 127719000L - x09c * -6428113L +
                (x02b shr 28)
            val x04b: Long = x04 - x13 * -50998291L - x12c * 19280294L - x11c * 127719000L - x10c * -6428113L -
                x09c * 5343L + (x03b shr 28)
            val x05b: Long = x05 - x14b * -50998291L - x13 * 19280294L - x12c * 127719000L - x11c * -6428113L -
                x10c * 5343L + (x04b shr 28)
            val x06b: Long = x06 - x15 * -50998291L - x14b * 19280294L - x13 * 127719000L - x12c * -6428113L -
                x11c * 5343L + (x05b shr 28)
            val x07c: Long = (x07b and 0xfffffffL) + (x06b shr 28)
            val x08d: Long = x08c + (x07c shr 28)
            val x08e: Long = x08d and 0xfffffffL
            // correction is meant to be 0 or -1. With -1 each AND passes its constant through,
            // adding a fixed value across the low limbs; with 0 nothing is added. No branch
            // depends on the data.
            val correction: Long = (x08d shr 28) - topBit
            val r0: Long = (x00b and 0xfffffffL) + (correction and 0x30a2c12L.inv())
            val r1: Long = (x01b and 0xfffffffL) + (correction and 0x12631a6L) + (r0 shr 28)
            val r2: Long = (x02b and 0xfffffffL) + (correction and 0x79cd658L) + (r1 shr 28)
            val r3: Long = (x03b and 0xfffffffL) + (correction and 0x6215d0L.inv()) + (r2 shr 28)
            val r4: Long = (x04b and 0xfffffffL) + (correction and 0x14dfL) + (r3 shr 28)
            val r5: Long = (x05b and 0xfffffffL) + (r4 shr 28)
            val r6: Long = (x06b and 0xfffffffL) + (r5 shr 28)
            val r7: Long = (x07c and 0xfffffffL) + (r6 shr 28)
            // The eight 28-bit limbs are packed in pairs into 7-byte runs at offsets 0, 7, 14 and
            // 21, and the last 4 bytes take limb 8 plus the final carry from limb 7.
            val result: ByteArray = ByteArray(32)
            Pack.longToLittleEndian((r0 and 0xfffffffL) or ((r1 and 0xfffffffL) shl 28), result, 0, 7)
            Pack.longToLittleEndian(((r3 and 0xfffffffL) shl 28) or (r2 and 0xfffffffL), result, 7, 7)
            Pack.longToLittleEndian((r4 and 0xfffffffL) or ((r5 and 0xfffffffL) shl 28), result, 14, 7)
            Pack.longToLittleEndian((r6 and 0xfffffffL) or ((r7 and 0xfffffffL) shl 28), result, 21, 7)
            Pack.intToLittleEndian((x08e + (r7 shr 28)).toInt(), result, 28)
            return result
        }

        // Passes false as the third argument to SerializerLookup.serializerForType;
        // serializersForArguments passes true when failOnMissing is set.
        @JvmStatic
        fun serializerFor(module: SerializerModule, type: ParameterList): ValueSerializer? {
            return SerializerLookup.serializerForType(module, type, false)
        }

        // The builtin table is consulted only when SerializerLookup yields null.
        @JvmStatic
        fun serializerOf(kClass: ClassRef): ValueSerializer? {
            val serializer: ValueSerializer? = SerializerLookup.serializerOrNull(kClass)
            return serializer ?: BuiltinSerializers.byClass.get(kClass) as ValueSerializer?
        }

        // Resolves one serializer per type argument in order, so index positions match what
        // createSerializer reads.
        @JvmStatic
        fun serializersForArguments(
            module: SerializerModule,
            typeArguments: List<ParameterList>,
            failOnMissing: Boolean
        ): ArrayList<ValueSerializer>? {
            val serializers: ArrayList<ValueSerializer>
            // Without failOnMissing, the first argument with no serializer makes the whole result
            // null, and later arguments are not looked up.
            if (!failOnMissing) {
                serializers = ArrayList(CollectionUtils.sizeOrDefault(typeArguments, 10))
                for (type: ParameterList in typeArguments) {
                    val serializer: ValueSerializer = serializerFor(module, type) ?: return null
                    serializers.add(serializer)
                }
            } else {
                serializers = ArrayList(CollectionUtils.sizeOrDefault(typeArguments, 10))
                for (type: ParameterList in typeArguments) {
                    // With failOnMissing, a missing serializer is passed to
                    // SerializerErrors.failNotRegistered with the class of the type.
                    val serializer: ValueSerializer = SerializerLookup.serializerForType(module, type, true)
                        ?: SerializerErrors.failNotRegistered(SerializerErrors.classOf(type))
                    serializers.add(serializer)
                }
            }
            return serializers
        }

        // Squares a five-word value into ten words of zz. The loop first stores every square x_i^2
        // for i from 4 down to 1 shifted right by one bit, the cross products x_i * x_j are then
        // added once, and a final left shift by one both doubles them and restores the halved
        // squares.
        @JvmStatic
        fun squareLimbs(x: IntArray, zz: IntArray) {
            val x0: Long = x[0].toLong() and 0xffffffffL
            // j starts at 10 and drops by two per limb, so limb i's halved square lands in zz[2i]
            // and zz[2i + 1].
            var j: Int = 10
            var previous: Int = 0
            var i: Int = 4
            while (true) {
                val next: Int = i - 1
                val xi: Long = x[i].toLong() and 0xffffffffL
                val p: Long = xi * xi
                // previous is the low word of the square just above, so its bit 0, moved to bit
                // 31, becomes the bit that the right shift carried out of the higher square.
                zz[--j] = (previous shl 31) or (p ushr 33).toInt()
                zz[--j] = (p ushr 1).toInt()
                previous = p.toInt()
                // The loop always exits here once it has processed x[1], so x[0] is squared only
                // in this tail.
                if (next <= 0) {
                    val p0: Long = x0 * x0
                    zz[0] = p0.toInt()
                    val x1: Long = x[1].toLong() and 0xffffffffL
                    val zz2: Long = zz[2].toLong() and 0xffffffffL
                    // Word 1 in halved form: p0's upper bits plus the low bit of x1's square, with
                    // x1 * x0 added once.
                    val c1: Long = (((previous shl 31).toLong() and 0xffffffffL) or (p0 ushr 33)) + x1 * x0
                    val w1: Int = c1.toInt()
                    // zz[0] and zz[1] hold p0 unhalved, so bit 32 of p0 is put back explicitly
                    // when word 1 is doubled.
                    zz[1] = (w1 shl 1) or ((p0 ushr 32).toInt() and 1)
                    val x2: Long = x[2].toLong() and 0xffffffffL
                    val zz3: Int = zz[3]
                    val zz4: Long = zz[4].toLong() and 0xffffffffL
                    val c2: Long = x2 * x0 + (zz2 + (c1 ushr 32))
                    val w2: Int = c2.toInt()
                    zz[2] = (w1 ushr 31) or (w2 shl 1)
                    val sum1: Long = WideMath.mulAdd(x2, x1, c2 ushr 32, zz3.toLong() and 0xffffffffL)
                    val zz4b: Long = zz4 + (sum1 ushr 32)
                    val x3: Long = x[3].toLong() and 0xffffffffL
                    val zz5: Long = (zz[5].toLong() and 0xffffffffL) + (zz4b ushr 32)
                    val zz6: Long = (zz[6].toLong() and 0xffffffffL) + (zz5 ushr 32)
                    val c3: Long = x3 * x0 + (sum1 and 0xffffffffL)
                    val w3: Int = c3.toInt()
                    zz[3] = (w2 ushr 31) or (w3 shl 1)
                    val sum2: Long = WideMath.mulAdd(x3, x1, c3 ushr 32, zz4b and 0xffffffffL)
                    val sum3: Long = WideMath.mulAdd(x3, x2, sum2 ushr 32, zz5 and 0xffffffffL)
                    val zz6b: Long = zz6 + (sum3 ushr 32)
                    val x4: Long = x[4].toLong() and 0xffffffffL
                    val zz7: Long = (zz[7].toLong() and 0xffffffffL) + (zz6b ushr 32)
                    val zz8: Long = (zz[8].toLong() and 0xffffffffL) + (zz7 ushr 32)
                    val c4: Long = x0 * x4 + (sum2 and 0xffffffffL)
                    val w4: Int = c4.toInt()
                    zz[4] = (w3 ushr 31) or (w4 shl 1)
                    val sum4: Long = WideMath.mulAdd(x4, x1, c4 ushr 32, sum3 and 0xffffffffL)
                    val sum5: Long = WideMath.mulAdd(x4, x2, sum4 ushr 32, zz6b and 0xffffffffL)
                    val sum6: Long = WideMath.mulAdd(x4, x3, sum5 ushr 32, zz7 and 0xffffffffL)
                    val zz8b: Long = zz8 + (sum6 ushr 32)
                    val w5: Int = sum4.toInt()
                    zz[5] = (w5 shl 1) or (w4 ushr 31)
                    val w6: Int = sum5.toInt()
                    zz[6] = (w5 ushr 31) or (w6 shl 1)
                    val w7: Int = sum6.toInt()
                    zz[7] = (w6 ushr 31) or (w7 shl 1)
                    val w8: Int = zz8b.toInt()
                    zz[8] = (w7 ushr 31) or (w8 shl 1)
                    // The top word adds the last carry before doubling; since the halved value
                    // leaves its top bit clear, the left shift loses nothing.
                    zz[9] = (w8 ushr 31) or ((zz[9] + (zz8b ushr 32).toInt()) shl 1)
                    return
                }
                i = next
            }
        }

        @JvmStatic
        fun squareReduce(x: LongArray, z: LongArray) {
            val tmp: LongArray = LongArray(8)
            BitInterleave.interleave(4, x, tmp)
            reduceWide(tmp, z)
        }

        // Bit 0 of mask selects the default capacity, bit 1 the default overflow policy.
        @JvmStatic
        fun createQueue(capacity: Int, onOverflow: OverflowPolicy?, mask: Int): BufferedQueue {
            // The effective defaults: bit 0 gives capacity 0 and bit 1 gives SUSPEND.
            var size: Int = capacity
            var policy: OverflowPolicy? = onOverflow
            if ((mask and 1) != 0) {
                size = 0
            }
            val suspend: OverflowPolicy = OverflowPolicy.SUSPEND
            if ((mask and 2) != 0) {
                policy = suspend
            }
            val queue: BufferedQueue
            // Channel.BUFFERED selects the default capacity: a buffered queue of
            // QueueDefaults.defaultCapacity under SUSPEND, otherwise a one-slot ConflatedQueue with
            // the given policy.
            if (size != Channel.BUFFERED) {
                if (size != Channel.CONFLATED) {
                    // For capacity 5 with DROP_LATEST the result is ConflatedQueue(5,
                    // DROP_LATEST), while Int.MAX_VALUE always gives an unbounded BufferedQueue
                    // whatever the policy.
                    queue = if (size != 0) {
                        if (size != Int.MAX_VALUE) {
                            if (policy == suspend) BufferedQueue(size, null) else ConflatedQueue(size, policy, null)
                        } else {
                            BufferedQueue(Int.MAX_VALUE, null)
                        }
                    } else {
                        // A zero-capacity queue that may not suspend gets one slot: capacity 0
                        // with DROP_OLDEST becomes ConflatedQueue(1, DROP_OLDEST).
                        if (policy == suspend) BufferedQueue(0, null) else ConflatedQueue(1, policy, null)
                    }
                } else {
                    // Channel.CONFLATED is the capacity named in the message. It always uses
                    // DROP_OLDEST, so only the default policy is accepted.
                    if (policy != suspend) {
                        throw IllegalArgumentException(
                            "CONFLATED capacity cannot be used with non-default onBufferOverflow"
                        )
                    }
                    queue = ConflatedQueue(1, OverflowPolicy.DROP_OLDEST, null)
                }
            } else if (policy == suspend) {
                queue = BufferedQueue(QueueDefaults.defaultCapacity, null)
            } else {
                queue = ConflatedQueue(1, policy, null)
            }
            return queue
        }

        // Applies the interleave-and-reduce step count times, feeding each output back in; count 1
        // matches squareReduce. The counter is checked only after the first step, so a count of 0
        // or less still runs once.
        @JvmStatic
        fun squareRepeated(count: Int, z: LongArray, t: LongArray) {
            var remaining: Int = count
            val tmp: LongArray = LongArray(8)
            BitInterleave.interleave(4, z, tmp)
            // Only the first pass reads z; later passes reinterleave t, so z is left unchanged.
            while (true) {
                reduceWide(tmp, t)
                if (--remaining <= 0) {
                    return
                }
                BitInterleave.interleave(4, t, tmp)
            }
        }

        // Starts a builder from DefaultJson.instance, applies builderAction, checks the option
        // combinations, then copies the builder's values into a fresh JsonSettings.
        @JvmStatic
        fun buildJson(builderAction: Action): JsonFormatImpl {
            val from = DefaultJson.instance
            val builder: JsonFormatBuilder = JsonFormatBuilder(from)
            builderAction.invoke(builder)
            // With array polymorphism only the discriminator "type" is accepted; any other string
            // throws.
            if (builder.useArrayPolymorphism && builder.classDiscriminator != "type") {
                throw IllegalArgumentException(
                    "Class discriminator should not be specified when array polymorphism is specified"
                )
            }
            val prettyPrint: Boolean = builder.prettyPrint
            val indent: String = builder.prettyPrintIndent
            // Without pretty printing, the indent must still be four spaces.
            if (!prettyPrint) {
                if (indent != "    ") {
                    throw IllegalArgumentException("Indent should not be specified when default printing mode is used")
                }
            } else if (indent != "    ") {
                // With pretty printing, an indent such as "\t" passes and "--" throws. An empty
                // indent leaves allWhitespace true and passes.
                var allWhitespace: Boolean = true
                for (ch: Char in indent) {
                    if (ch != ' ' && ch != '\t' && ch != '\r' && ch != '\n') {
                        allWhitespace = false
                        break
                    }
                }
                if (!allWhitespace) {
                    throw IllegalArgumentException(
                        "Only whitespace, tab, newline and carriage return are allowed as pretty print symbols. Had $indent"
                    )
                }
            }
            // JsonSettings takes its fields by position, so this order must match its constructor.
            val settings: JsonSettings = JsonSettings(
                builder.encodeDefaults, builder.ignoreUnknownKeys, builder.isLenient,
                builder.allowStructuredMapKeys, builder.prettyPrint, builder.explicitNulls,
                builder.prettyPrintIndent, builder.coerceInputValues, builder.useArrayPolymorphism,
                builder.classDiscriminator, builder.allowSpecialFloatingPointValues, builder.useAlternativeNames
            )
            return JsonFormatImpl(settings, builder.serializersModule)
        }

        // Resumes the intercepted continuation with the unit value through
        // DispatchSupport.resumeCancellable.
        @JvmStatic
        fun startCoroutine(continuation: ResumeCallback, fatalCompletion: ResumeCallback) {
            try {
                DispatchSupport.resumeCancellable(continuation.intercepted(), UnitResult.VALUE, null)
            } catch (e: Throwable) {
                // Any throwable, including one raised by the resumed code, is delivered to
                // fatalCompletion as a failure and rethrown by resumeWithFailure, so the caller
                // also sees it.
                resumeWithFailure(e, fatalCompletion)
            }
        }

        // Logs at FINE on the ThreadPool logger as the queue name, the padded message, a colon and
        // the task name.
        @JvmStatic
        fun logTask(task: Task, queue: TaskQueue, message: String) {
            val logger: Logger = ThreadPool.logger
            val queueName = queue.name
            // %-22s left-justifies and pads to 22 characters; a longer message is kept whole.
            val padded: String = String.format("%-22s", message)
            logger.fine("$queueName $padded: ${task.name}")
        }

        // Computes minuend minus subtrahend over five words and returns the borrow, 0 or -1.
        @JvmStatic
        fun subtractLimbs(minuend: IntArray, subtrahend: IntArray, out: IntArray): Int {
            val diff0: Long = (minuend[0].toLong() and 0xFFFFFFFFL) - (subtrahend[0].toLong() and 0xFFFFFFFFL)
            out[0] = diff0.toInt()
            val diff1: Long = (minuend[1].toLong() and 0xFFFFFFFFL) - (subtrahend[1].toLong() and 0xFFFFFFFFL) +
                (diff0 shr 32)
            out[1] = diff1.toInt()
            val diff2: Long = (minuend[2].toLong() and 0xFFFFFFFFL) - (subtrahend[2].toLong() and 0xFFFFFFFFL) +
                (diff1 shr 32)
            out[2] = diff2.toInt()
            val diff3: Long = (minuend[3].toLong() and 0xFFFFFFFFL) - (subtrahend[3].toLong() and 0xFFFFFFFFL) +
                (diff2 shr 32)
            out[3] = diff3.toInt()
            val diff4: Long = (minuend[4].toLong() and 0xFFFFFFFFL) - (subtrahend[4].toLong() and 0xFFFFFFFFL) +
                (diff3 shr 32)
            out[4] = diff4.toInt()
            // shr 32 is arithmetic, so a negative difference yields -1; 0 - 1 leaves every word at
            // 0xFFFFFFFF and returns -1.
            return (diff4 shr 32).toInt()
        }

        // Adds two five-word values into out and returns the carry, 0 or 1.
        @JvmStatic
        fun addLimbs(a: IntArray, b: IntArray, out: IntArray): Int {
            val s0: Long = (a[0].toLong() and 0xFFFFFFFFL) + (b[0].toLong() and 0xFFFFFFFFL)
            out[0] = s0.toInt()
            val s1: Long = (a[1].toLong() and 0xFFFFFFFFL) + (b[1].toLong() and 0xFFFFFFFFL) + (s0 ushr 32)
            out[1] = s1.toInt()
            val s2: Long = (a[2].toLong() and 0xFFFFFFFFL) + (b[2].toLong() and 0xFFFFFFFFL) + (s1 ushr 32)
            out[2] = s2.toInt()
            val s3: Long = (a[3].toLong() and 0xFFFFFFFFL) + (b[3].toLong() and 0xFFFFFFFFL) + (s2 ushr 32)
            out[3] = s3.toInt()
            val s4: Long = (a[4].toLong() and 0xFFFFFFFFL) + (b[4].toLong() and 0xFFFFFFFFL) + (s3 ushr 32)
            out[4] = s4.toInt()
            return (s4 ushr 32).toInt()
        }

        // Subtracts x from z in place, z = z - x; the final borrow is dropped, so the result wraps
        // modulo 2^160.
        @JvmStatic
        fun subtractInPlace(x: IntArray, z: IntArray) {
            val v0: Long = (z[0].toLong() and 0xFFFFFFFFL) - (x[0].toLong() and 0xFFFFFFFFL)
            z[0] = v0.toInt()
            var v1: Long = (z[1].toLong() and 0xFFFFFFFFL) - (x[1].toLong() and 0xFFFFFFFFL) + (v0 shr 32)
            z[1] = v1.toInt()
            v1 = (z[2].toLong() and 0xFFFFFFFFL) - (x[2].toLong() and 0xFFFFFFFFL) + (v1 shr 32)
            z[2] = v1.toInt()
            v1 = (z[3].toLong() and 0xFFFFFFFFL) - (x[3].toLong() and 0xFFFFFFFFL) + (v1 shr 32)
            z[3] = v1.toInt()
            z[4] = ((z[4].toLong() and 0xFFFFFFFFL) - (0xFFFFFFFFL and x[4].toLong()) + (v1 shr 32)).toInt()
        }

        // Carry-less addition is per-word XOR over all eight words, the same computation as
        // xorElements.
        @JvmStatic
        fun addElements(x: LongArray, y: LongArray, z: LongArray) {
            z[0] = x[0] xor y[0]
            z[1] = x[1] xor y[1]
            z[2] = x[2] xor y[2]
            z[3] = x[3] xor y[3]
            z[4] = x[4] xor y[4]
            z[5] = x[5] xor y[5]
            z[6] = x[6] xor y[6]
            z[7] = x[7] xor y[7]
        }

        // Converts five least-significant-first words into a non-negative BigInteger.
        @JvmStatic
        fun toBigInteger(x: IntArray): BigInteger {
            val bytes: ByteArray = ByteArray(20)
            for (i: Int in 0 until 5) {
                val xi: Int = x[i]
                if (xi != 0) {
                    // Word i is written big-endian at byte offset (4 - i) * 4, so word 4 leads the
                    // array and word 0 ends it; zero words are skipped because the new array is
                    // already zero.
                    Packing.intToBigEndian(xi, (4 - i) shl 2, bytes)
                }
            }
            return BigInteger(1, bytes)
        }

        // Computes c = a + b + c in place over five words.
        @JvmStatic
        fun addThreeLimbs(a: IntArray, b: IntArray, c: IntArray): Int {
            val s0: Long = (a[0].toLong() and 0xFFFFFFFFL) + (b[0].toLong() and 0xFFFFFFFFL) +
                (c[0].toLong() and 0xFFFFFFFFL)
            c[0] = s0.toInt()
            var carry: Long = s0 ushr 32
            val s1: Long = (a[1].toLong() and 0xFFFFFFFFL) + (b[1].toLong() and 0xFFFFFFFFL) +
                (c[1].toLong() and 0xFFFFFFFFL) + carry
            c[1] = s1.toInt()
            carry = s1 ushr 32
            val s2: Long = (a[2].toLong() and 0xFFFFFFFFL) + (b[2].toLong() and 0xFFFFFFFFL) +
                (c[2].toLong() and 0xFFFFFFFFL) + carry
            c[2] = s2.toInt()
            carry = s2 ushr 32
            val s3: Long = (a[3].toLong() and 0xFFFFFFFFL) + (b[3].toLong() and 0xFFFFFFFFL) +
                (c[3].toLong() and 0xFFFFFFFFL) + carry
            c[3] = s3.toInt()
            carry = s3 ushr 32
            val s4: Long = (a[4].toLong() and 0xFFFFFFFFL) + (b[4].toLong() and 0xFFFFFFFFL) +
                (c[4].toLong() and 0xFFFFFFFFL) + carry
            c[4] = s4.toInt()
            // Each step sums at most 3(2^32 - 1) plus a carry of 2, below 2^34, so the returned
            // carry is 0, 1 or 2.
            return (s4 ushr 32).toInt()
        }

        // Looks up the app-ops service through the wrapper's context rather than the context
        // passed in. A missing service throws NullPointerException, which is not caught; only
        // SecurityException maps to false.
        @JvmStatic
        fun checkOpPermission(uid: Int, context: Context, packageName: String): Boolean {
            val wrapper = PackageWrappers.of(context)
            var result: Boolean = false
            try {
                // The result is true only when checkPackage returns normally.
                val appOps: AppOpsManager = wrapper.context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager?
                    ?: throw NullPointerException("context.getSystemService(Context.APP_OPS_SERVICE) is null")
                appOps.checkPackage(uid, packageName)
                result = true
            } catch (e: SecurityException) {
                // the package does not belong to the uid
            }
            return result
        }

        @JvmStatic
        fun xorElements(x: LongArray, y: LongArray, z: LongArray) {
            z[0] = x[0] xor y[0]
            z[1] = x[1] xor y[1]
            z[2] = x[2] xor y[2]
            z[3] = x[3] xor y[3]
            z[4] = x[4] xor y[4]
            z[5] = x[5] xor y[5]
            z[6] = x[6] xor y[6]
            z[7] = x[7] xor y[7]
        }

        @JvmStatic
        fun bindUndeliveredHandler(handler: Action, element: Any?, context: ExecutionContext): BoundCallback {
            return BoundCallback(handler, element, context, 6)
        }

        // A handler failure goes to ExceptionHandlers.handleException with the given context and
        // is not rethrown.
        @JvmStatic
        fun callUndeliveredHandler(handler: Action, element: Any?, context: ExecutionContext) {
            val exception: UndeliveredElementException? = callUndeliveredHandlerCatching(handler, element, null)
            if (exception != null) {
                ExceptionHandlers.handleException(context, exception)
            }
        }

        // Returns previous, possibly null, when the handler succeeds; passing each call's result
        // as previous to the next call gathers failures over several elements into one exception.
        @JvmStatic
        fun callUndeliveredHandlerCatching(
            handler: Action,
            element: Any?,
            previous: UndeliveredElementException?
        ): UndeliveredElementException? {
            try {
                handler.invoke(element)
            } catch (e: Throwable) {
                // The first failure is wrapped in a new exception. A throwable that previous
                // already wraps gets a fresh wrapper in its place. Any other failure is added to
                // previous as suppressed, and previous is returned.
                if (previous == null || previous.cause === e) {
                    return UndeliveredElementException("Exception in undelivered element handler for $element", e)
                }
                previous.addSuppressed(e)
            }
            return previous
        }

        @JvmStatic
        fun checkArgument(condition: Boolean, message: String) {
            if (!condition) {
                throw IllegalArgumentException(message)
            }
        }

        @JvmStatic
        fun checkNotNull(value: Any?) {
            if (value == null) {
                throw NullPointerException("Argument must not be null")
            }
        }

        // Copies five words into dst starting at offset, which needs offset + 5 entries.
        @JvmStatic
        fun copyLimbsAt(offset: Int, magnitude: IntArray, dst: IntArray) {
            dst[offset + 0] = magnitude[0]
            dst[offset + 1] = magnitude[1]
            dst[offset + 2] = magnitude[2]
            dst[offset + 3] = magnitude[3]
            dst[offset + 4] = magnitude[4]
        }

        @JvmStatic
        fun copyWide(x: LongArray, z: LongArray) {
            z[0] = x[0]
            z[1] = x[1]
            z[2] = x[2]
            z[3] = x[3]
            z[4] = x[4]
            z[5] = x[5]
            z[6] = x[6]
            z[7] = x[7]
        }

        // Reads eight little-endian 32-bit words from bs[0..31], in the same word order as ORDER.
        @JvmStatic
        fun decodeWords(bs: ByteArray, z: IntArray) {
            Pack.littleEndianToInt(bs, 0, z, 0, 8)
        }

        // Always throws after the completion has been resumed with the failure, so the error
        // reaches both the completion and the calling stack.
        @JvmStatic
        fun resumeWithFailure(e: Throwable, completion: ResumeCallback): Nothing {
            completion.resumeWith(ResultUnwrapper.failure(e))
            throw e
        }

        // Five words compared from the top down; returns at the first difference.
        @JvmStatic
        fun limbsEqual(x: IntArray, y: IntArray): Boolean {
            for (i: Int in 4 downTo 0) {
                if (x[i] != y[i]) return false
            }
            return true
        }

        // The same reference, including both null, is equal; a null a against a non-null b is not,
        // and otherwise a.equals(b) decides.
        @JvmStatic
        fun objectsEqual(a: Any?, b: Any?): Boolean {
            var result: Boolean = true
            if (a !== b) {
                if (a != null) {
                    if (!a.equals(b)) {
                        return false
                    }
                } else {
                    result = false
                }
            }
            return result
        }

        // Rounds to the nearest unit by adding or subtracting half a unit before the division,
        // which truncates toward zero.
        @JvmStatic
        fun formatDuration(ns: Long): String {
            // Thresholds sit at half a unit below 1000 so a value that would round to 1000 moves
            // up a unit: 999499 ns gives 999 µs, while 999500 ns gives 1 ms. Negative values round
            // the other way: -1500 ns gives -2 µs.
            val text: String = when {
                ns <= -999500000L -> "${(ns - 500000000) / 1000000000} s "
                ns <= -999500L -> "${(ns - 500000) / 1000000} ms"
                ns <= 0L -> "${(ns - 500) / 1000} \u00b5s"
                ns < 999500L -> "${(ns + 500) / 1000} \u00b5s"
                ns < 999500000L -> "${(ns + 500000) / 1000000} ms"
                else -> "${(ns + 500000000) / 1000000000} s "
            }
            // The seconds text has a trailing space to match the two-character ms and µs units,
            // and %6s right-justifies the whole to six characters.
            return String.format("%6s", text)
        }

        // Splits a non-negative value of at most 160 bits into five words, least significant
        // first; 2^32 + 5 gives [5, 1, 0, 0, 0].
        @JvmStatic
        fun fromBigInteger(x: BigInteger): IntArray {
            var value: BigInteger = x
            // Negative or over-wide values throw IllegalArgumentException with no message.
            if (value.signum() < 0 || value.bitLength() > 160) {
                throw IllegalArgumentException()
            }
            val z: IntArray = IntArray(5)
            for (i: Int in 0 until 5) {
                z[i] = value.toInt()
                value = value.shiftRight(32)
            }
            return z
        }

        // Same order as resolveDrawable: a resolvable resource id through ColorResources first,
        // then the array's own getColorStateList.
        @JvmStatic
        fun resolveColorStateList(context: Context, array: TypedArray, index: Int): ColorStateList? {
            if (array.hasValue(index)) {
                val resourceId: Int = array.getResourceId(index, 0)
                if (resourceId != 0) {
                    val colorStateList: ColorStateList? = ColorResources.getColorStateList(context, resourceId)
                    if (colorStateList != null) return colorStateList
                }
            }
            return array.getColorStateList(index)
        }

        // Identical lookup order to resolveColorStateList, reading from a TintTypedArray.
        @JvmStatic
        fun resolveColorFromAppCompat(context: Context, tintArray: TintTypedArray, index: Int): ColorStateList? {
            if (tintArray.hasValue(index)) {
                val resourceId: Int = tintArray.getResourceId(index, 0)
                if (resourceId != 0) {
                    val colorStateList: ColorStateList? = ColorResources.getColorStateList(context, resourceId)
                    if (colorStateList != null) return colorStateList
                }
            }
            return tintArray.getColorStateList(index)
        }

        // A ColorDrawable becomes a single-colour list. Any other drawable, and null, gives null.
        @JvmStatic
        fun getDrawableColorStateList(drawable: Drawable?): ColorStateList? {
            if (drawable is ColorDrawable) {
                return ColorStateList.valueOf(drawable.color)
            }
            // ColorStateListDrawable is an Android Q (API 29) class, so the check comes first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && drawable is ColorStateListDrawable) {
                return drawable.colorStateList
            }
            return null
        }

        @JvmStatic
        fun serviceProperties(digest: Digest, securityBits: Int, purpose: CryptoServicePurpose): ServiceProperties {
            // digestSize is in bytes, so multiplying by 4 gives half the digest length in bits: a
            // 32-byte digest yields 128.
            return ServiceProperties(digest.digestSize * 4, securityBits, digest.algorithmName, purpose)
        }

        @JvmStatic
        fun resolveDimensionPixelSize(context: Context, array: TypedArray, index: Int, defaultValue: Int): Int {
            val outValue: TypedValue = TypedValue()
            // A TYPE_ATTRIBUTE value names a theme attribute and is resolved against the context's
            // theme. The temporary array is recycled before returning.
            if (array.getValue(index, outValue) && outValue.type == TypedValue.TYPE_ATTRIBUTE) {
                val resolved: TypedArray = context.theme.obtainStyledAttributes(intArrayOf(outValue.data))
                val pixelSize: Int = resolved.getDimensionPixelSize(0, defaultValue)
                resolved.recycle()
                return pixelSize
            }
            // When the value is not a theme attribute, or getValue finds no value, the original
            // array supplies the size or defaultValue.
            return array.getDimensionPixelSize(index, defaultValue)
        }
    }
}
