/*
 * Gathers unrelated helpers in one class: the constructors pick an integer kind and a payload
 * object, and many methods cast payload to the type they need, so a method works only on an
 * instance built with a matching payload and otherwise fails at the cast. The writing methods emit
 * tag, length and byte sequences into an OutputStream. The session methods read and update a
 * measurement service's preferences. calculateAgreement computes X25519 or X448 shared values
 * after init stores a private key. Other groups read notification Bundles, count down a latch,
 * cache regex patterns, encode JSON and close idle pooled connections.
 */
package app.telemetry

import accessibility.SwipeDismissListener
import analytics.LogSink
import android.app.ActivityManager
import android.content.res.Resources
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.View
import breadcrumbs.EventReceiver
import breadcrumbs.SessionSetter
import buffer.ChunkBuffer
import app.receiver.PatternCache
import com.google.android.gms.internal.measurement.m4
import com.google.android.gms.internal.measurement.r0_2
import com.google.android.material.behavior.SwipeDismissBehavior
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.firebase.components.ComponentDiscoveryService
import concurrent.TaskRunner
import connection.ConnectionPool
import connector.EventConnector
import crashlytics.CrashSession
import crashlytics.SessionTask
import net.jalvovia.NetworkHelpers
import encoding.Encodable
import encoding.EncodableValue
import encoding.StreamEncoder
import encoding.StreamWriter
import filter.TextFilter
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.OutputStream
import java.io.StringWriter
import java.io.Writer
import java.lang.reflect.Field
import java.net.Socket
import java.util.Arrays
import java.util.MissingFormatArgumentException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import jobs.JobNode
import json.JsonConfig
import json.JsonEncoder
import keys.X25519Params
import keys.X25519PublicParams
import keys.X448Params
import keys.X448PublicParams
import lists.ListNode
import org.bouncycastle.crypto.CipherParameters
import org.bouncycastle.crypto.CryptoServicePurpose
import org.bouncycastle.crypto.RawAgreement
import org.bouncycastle.math.ec.rfc7748.X25519Field
import org.bouncycastle.math.ec.rfc7748.X448Field
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import registry.ListRegistry
import session.SessionListener
import state.StateHolder
import support.Marker
import tasks.DoneListener
import tasks.ErrorCallback
import tasks.Request
import tasks.RequestResolver
import tasks.ResultCallback
import util.SocketUtils

/**
 * Outside the constructors, the kind field is read only by checkForegroundState,
 * calculateAgreement, init and getAgreementSize; everywhere else, the payload's runtime type alone
 * decides whether a cast succeeds.
 */
open class PayloadHelper(@JvmField var kind: Int, @JvmField var payload: Any?) : ResultCallback, ErrorCallback,
    DoneListener, SwipeDismissListener, SessionListener, SessionSetter, LogSink,
    EventReceiver, RequestResolver, RawAgreement {

    constructor(kind: Int, marker: Marker?) : this(kind, null as Any?)

    constructor(timeUnit: TimeUnit) : this(ConnectionPool(TaskRunner.INSTANCE, timeUnit))

    /**
     * Kind 1 holds a one-count latch. checkForegroundState waits on it for any kind but 0, and
     * signalDone, onSuccess or onFailure release it.
     */
    constructor(ignored: Int) : this(1, CountDownLatch(1))

    constructor(fragment: androidx.appcompat.widget.e3_2?) : this(11, fragment)

    /**
     * Kind 22 holds an empty PatternCache, the state that getCachedPattern works on. Kind 21 below
     * passes null here to build its nested helper.
     */
    constructor(ignored: Any?) : this(22, PatternCache())

    constructor(connectionPool: ConnectionPool?) : this(25, connectionPool as ConnectionPool)

    constructor(field: Field) : this(20, field)

    /**
     * Builds the payload from the kind alone. Kinds other than 21, 23, 25 and 27 get a null
     * payload, so methods that cast it fail. Kind 21 wraps a kind-22 helper, which is the shape
     * matchesFilter expects.
     */
    constructor(kind: Int, ignored: Int) : this(
        kind,
        when (kind) {
            21 -> PayloadHelper(null as Any?)
            23 -> ListRegistry()
            25 -> ConnectionPool(TaskRunner.INSTANCE, TimeUnit.MINUTES)
            27 -> StateHolder()
            else -> null
        }
    )

    /**
     * A null bundle fails the cast in the delegation. A non-null one is replaced by a copy, so
     * keys the caller adds later do not reach getRawValue or filterAnalyticsBundle.
     */
    constructor(bundle: Bundle?) : this(18, bundle as Bundle) {
        payload = Bundle(bundle)
    }

    constructor(buffer: ChunkBuffer?) : this(24, buffer)

    constructor() : this(9, ComponentDiscoveryService::class.java)

    constructor(toggleGroup: MaterialButtonToggleGroup) : this(3, toggleGroup)

    // Only tunes the behavior; the payload stays unset.
    constructor(behavior: SwipeDismissBehavior<*>) : this(8, null as Any?) {
        // Both alpha distances are clamped into 0..1, which leaves 0.1 and 0.6 unchanged;
        // direction 0 is one of the two values onSwipeDismiss tests.
        behavior.alphaStartSwipeDistance = Math.min(Math.max(0.0f, 0.1f), 1.0f)
        behavior.alphaEndSwipeDistance = Math.min(Math.max(0.0f, 0.6f), 1.0f)
        behavior.swipeDirection = 0
    }

    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun toJsonEvent(eventName: String, params: Bundle): String {
            val event = JSONObject()
            val parameters = JSONObject()

            for (key in params.keySet()) {
                parameters.put(key, params.get(key))
            }
            event.put("name", eventName)
            event.put("parameters", parameters)
            return event.toString()
        }

        @JvmStatic
        fun trimNotificationPrefix(key: String) {
            if (key.startsWith("gcm.n.")) {
                key.substring(6)
            }
        }

        @JvmStatic
        fun forStream(stream: ByteArrayOutputStream): PayloadHelper {
            // Kind 26 over an in-memory stream; writeByte, writeBytes and both stream wrappers
            // write into it.
            return PayloadHelper(26, stream)
        }

        // Number of bytes needed to write the length: one byte below 128, else a count byte plus the value bytes.
        @JvmStatic
        fun varintSize(value: Int): Int {
            // Mirrors writeVarint's layout: 300 needs the two value bytes 0x01 0x2C plus one count
            // byte, giving 3, while 200 gives 2. Negative values also report 1, matching
            // writeVarint's short path.
            if (value < 128) return 1
            var size = 0
            var v = value
            do {
                size++
                v = v ushr 8
            } while (v != 0)
            return size + 1
        }

        /**
         * Gives the byte count that writeByteArray emits when its data size equals the first
         * argument: an optional tag byte, the varintSize prefix, then the data. For example, 200
         * with true gives 200 + 2 + 1 = 203.
         */
        @JvmStatic
        fun sizeWithTag(tag: Int, ignoreDefault: Boolean): Int {
            val tagLen = if (ignoreDefault) 1 else 0
            return tag + varintSize(tag) + tagLen
        }

        @JvmStatic
        fun hasNotificationFlag(bundle: Bundle): Boolean {
            // A flag counts only when the value is exactly "1", under the short key or its
            // "gcm.notification.e" form; a missing key yields null and so false.
            return "1" == bundle.getString("gcm.n.e") || "1" == bundle.getString("gcm.n.e".replace("gcm.n.", "gcm.notification."))
        }
    }

    // Keeps only the "google.c.a." analytics keys and "from".
    fun filterAnalyticsBundle(): Bundle {
        // Walks the original's key set while removing from the copy, so the set being iterated is
        // never modified. Payload must be a Bundle (kind 18).
        val originalExtras = payload as Bundle
        val notificationParameters = Bundle(originalExtras)

        for (key in originalExtras.keySet()) {
            if (!key.startsWith("google.c.a.") && key != "from") {
                notificationParameters.remove(key)
            }
        }
        return notificationParameters
    }

    fun unlinkDefinition(definition: NetworkHelpers) {
        // Payload must be the ListRegistry of kind 23. When find returns null for the definition,
        // nothing is changed.
        val payload = this.payload as ListRegistry
        val head: ListNode? = payload.find(definition) as JobNode?

        if (head != null) {
            var cur = head.next() as ListNode
            while (cur != head) {
                cur = cur.nextNode()
                head.link = cur
            }
        }
    }

    @Throws(IOException::class)
    fun writeByte(byte: Int) {
        (payload as OutputStream).write(byte)
    }

    @Throws(IOException::class)
    fun writeBytes(bytes: ByteArray, from: Int, bytesToWrite: Int) {
        (payload as OutputStream).write(bytes, from, bytesToWrite)
    }

    // Short form below 128, else a 0x80 | count byte followed by the big-endian value bytes.
    @Throws(IOException::class)
    fun writeVarint(value: Int) {
        // Values below 128, including negatives, take the one-byte path. Example: 300 writes 0x82
        // 0x01 0x2C, a count byte of 0x80 | 2 followed by the two value bytes.
        if (value < 128) {
            writeByte(value)
        } else {
            val buf = ByteArray(5)
            var count = 0
            var v = value
            do {
                // Fills buf from index 4 downward, low byte first, so the value bytes end up
                // big-endian.
                buf[4 - count++] = v.toByte()
                v = v ushr 8
            } while (v != 0)
            // The count byte sits just before the value bytes. An Int has at most four value
            // bytes, so 4 - count never drops below 0.
            buf[4 - count] = (count or 128).toByte()
            writeBytes(buf, 4 - count, count + 1)
        }
    }

    @Throws(IOException::class)
    open fun writeFields(fields: Array<EncodableValue>) {
        // Each value is reduced to its primitive form and then given this helper and the flag
        // true, one field after another in array order.
        for (field in fields) {
            field.toPrimitive().encode(this, true)
        }
    }

    @Throws(IOException::class)
    fun writeByteArray(tag: Int, includeTag: Boolean, data: ByteArray) {
        // The layout is [tag byte if includeTag][length as in writeVarint][data]. A 3-byte array
        // with tag 4 and includeTag true gives 04 03 followed by the three bytes.
        writeTag(tag, includeTag)
        writeVarint(data.size)
        writeBytes(data, 0, data.size)
    }

    @Throws(IOException::class)
    fun writeFieldArray(includeFlag: Boolean, fieldNumber: Int, fields: Array<EncodableValue>) {
        writeTag(fieldNumber, includeFlag)

        // 0x80 takes the length position and two zero bytes close the block, so the fields are
        // framed without computing their size first.
        writeByte(128)
        writeFields(fields)
        writeByte(0)
        writeByte(0)
    }

    // Low tag numbers fit in the first byte; larger ones follow in base-128 groups.
    @Throws(IOException::class)
    fun writeTagAndLength(tag: Int, length: Int) {
        // Numbers 0 to 30 go in the first byte. 31 is excluded because 31 in the low bits marks
        // that a longer number follows. Example: tag 0xA0 with 200 writes BF 81 48, that is 0xA0 |
        // 31, then 0x80 | (200 >>> 7), then 200 & 127.
        if (length < 31) {
            writeByte(tag or length)
        } else {
            val buf = ByteArray(6)
            buf[5] = (length and 127).toByte()

            var l = length
            var i = 5
            // Every byte but the last carries the 0x80 continuation bit, so the final byte is the
            // only one below 128.
            while (l > 127) {
                l = l ushr 7
                --i
                buf[i] = ((l and 127) or 128).toByte()
            }

            --i
            buf[i] = (tag or 31).toByte()
            writeBytes(buf, i, 6 - i)
        }
    }

    @Throws(IOException::class)
    fun writeTag(tag: Int, ignoreDefault: Boolean) {
        // With ignoreDefault false nothing is written, and sizeWithTag counts zero tag bytes in
        // that case.
        if (ignoreDefault) {
            writeByte(tag)
        }
    }

    @Throws(IOException::class)
    open fun writeItem(item: Encodable) {
        // Each item is given this helper and the flag true. writeItems repeats the same call per
        // element in array order, and subclasses may override both.
        item.encode(this, true)
    }

    @Throws(IOException::class)
    open fun writeItems(items: Array<Encodable>) {
        for (item in items) {
            item.encode(this, true)
        }
    }

    fun checkSession(timeMillis: Long, foreground: Boolean) {
        // Payload must be the measurement service. Both checks run before any preference is read
        // or written.
        val service = payload as MeasurementService
        service.checkOnWorkerThread()
        service.checkInitialized()

        // The due check runs before sessionTimestamp is overwritten, so prefs hold nothing from
        // this call yet. A due session marks pending and clears stored session data.
        if (service.prefs().isNewSessionDue(timeMillis)) {
            service.prefs().newSessionPending.set(true)
            service.storage().clearSession()
        }

        service.prefs().sessionTimestamp.set(timeMillis)

        // Pending may also be left true by an earlier call, for instance when checkForegroundState
        // found a due session while the process was not in the foreground.
        if (service.prefs().newSessionPending.get()) {
            startSession(timeMillis)
        }
    }

    fun checkForegroundState() {
        // Kind 0 drives session detection. Every other kind treats payload as the latch from the
        // one-argument Int constructor and blocks until it is counted down, with no timeout.
        when (kind) {
            0 -> {
                val service = payload as MeasurementService
                service.checkOnWorkerThread()
                val prefs = service.prefs()
                if (prefs.isNewSessionDue(System.currentTimeMillis())) {
                    service.prefs().newSessionPending.set(true)
                    val appProcessInfo = ActivityManager.RunningAppProcessInfo()
                    ActivityManager.getMyMemoryState(appProcessInfo)
                    // Only a foreground process starts a session here; otherwise newSessionPending
                    // stays true until a later checkSession runs.
                    if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        service.log().debug.log("Detected application was in foreground")

                        // A fresh clock read, not the one used for the due check, becomes the
                        // session start.
                        val sessionStartTime = System.currentTimeMillis()

                        startSession(sessionStartTime)
                    }
                }
            }
            else -> (payload as CountDownLatch).await()
        }
    }

    fun startSession(timeMillis: Long) {
        val measurementService = payload as MeasurementService
        measurementService.checkOnWorkerThread()

        // When the host is disabled nothing changes, newSessionPending included, so a pending
        // session waits for a later call that finds the host enabled.
        if (!measurementService.host.isEnabled()) {
            return
        }

        measurementService.prefs().sessionTimestamp.set(timeMillis)
        // elapsedRealtime is only logged; the stored timestamp and the session id both come from
        // timeMillis.
        val sessionStartTime = SystemClock.elapsedRealtime()

        measurementService.log().debug.logValue(sessionStartTime, "Session started, time")

        // The session id is the start time in seconds.
        val sessionIdInSeconds = timeMillis / 1000
        // Integer division truncates: timeMillis 5_432_100 gives id 5_432, and that same value
        // goes to the _sid property, prefs.sessionId and the _s event.
        measurementService.events().setUserProperty("auto", "_sid", sessionIdInSeconds, timeMillis)

        measurementService.prefs().sessionId.set(sessionIdInSeconds)
        measurementService.prefs().newSessionPending.set(false)

        val sessionStartBundle = Bundle().apply {
            putLong("_sid", sessionIdInSeconds)
        }
        measurementService.events().logEvent(timeMillis, sessionStartBundle, "auto", "_s")

        // The _ssr event is logged only when sessionReferrer holds a non-empty string;
        // TextUtils.isEmpty treats null as empty too.
        val previousSessionId = measurementService.prefs().sessionReferrer.get()
        if (!TextUtils.isEmpty(previousSessionId)) {
            val previousSessionBundle = Bundle().apply {
                putString("_ffr", previousSessionId)
            }
            measurementService.events().logEvent(timeMillis, previousSessionBundle, "auto", "_ssr")
        }
    }

    final override fun onSwipeDismiss(view: View): Boolean {
        val behavior = payload as SwipeDismissBehavior<*>
        // When behavior.canSwipeDismissView(view) is false, the view is left untouched and false is returned.
        if (behavior.canSwipeDismissView(view)) {
            val isRtl = view.layoutDirection == View.LAYOUT_DIRECTION_RTL
            val direction = behavior.swipeDirection
            // The view moves a full width left when behavior.swipeDirection is 0 under RTL or 1 under LTR,
            // otherwise right, and then becomes transparent.
            val dismissToLeft = direction == 0 && isRtl || direction == 1 && !isRtl
            val width = view.width
            view.offsetLeftAndRight(if (dismissToLeft) -width else width)
            view.alpha = 0.0f
            return true
        }
        return false
    }

    /**
     * signalDone, onSuccess and onFailure all count down the same one-count latch. Whichever
     * arrives first releases a thread waiting in checkForegroundState, and later calls find the
     * count at zero and change nothing.
     */
    final override fun signalDone() {
        (payload as CountDownLatch).countDown()
    }

    final override fun onSuccess(result: Any?) {
        (payload as CountDownLatch).countDown()
    }

    final override fun setSession(session: CrashSession?) {
        // The stored session is what logEvent reads; passing null makes logEvent drop every event
        // until a session is set again.
        payload = session
        Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)
    }

    // Montgomery ladder over the peer's public key, written to shared[offset until offset + key size].
    final override fun calculateAgreement(peerKey: CipherParameters, shared: ByteArray, offset: Int) {
        // Kind 28 runs the X25519 ladder over 32-byte values and every other kind runs X448 over
        // 56 bytes. Payload must hold the private key stored by init, so init has to be called
        // first.
        when (kind) {
            28 -> {
                val privateKey = payload as X25519Params
                val publicKey = peerKey as X25519PublicParams
                val u = ByteArray(32)
                // Only the first 32 bytes of the peer key are read; a shorter array makes
                // arraycopy throw.
                System.arraycopy(publicKey.data, 0, u, 0, 32)
                val scalar = IntArray(8)
                for (i in 0 until 8) {
                    val off = i * 4
                    val key = privateKey.data
                    // Private key bytes are read little-endian into 32-bit words, so bytes 01 02
                    // 03 04 give 0x04030201. The top byte skips the 0xff mask because shl 24
                    // pushes its sign-extended bits out of the Int.
                    scalar[i] = (key[off].toInt() and 0xff) or
                        ((key[off + 1].toInt() and 0xff) shl 8) or
                        ((key[off + 2].toInt() and 0xff) shl 16) or
                        (key[off + 3].toInt() shl 24)
                }
                // Clamp the scalar.
                scalar[0] = scalar[0] and 7.inv()
                // Clears bit 255 and sets bit 254 (word 7, bit 30) after the line above cleared
                // the low three bits, so the scalar always has bit 254 as its highest set bit.
                scalar[7] = (scalar[7] and 0x7fffffff) or 0x40000000
                val x1 = IntArray(10)
                r0_2.K(0, 0, u, x1)
                r0_2.K(16, 5, u, x1)
                x1[9] = x1[9] and 0xffffff
                // Ladder state: (x2, z2) starts as the peer's u with z equal to 1, and (x3, z3) as
                // x equal to 1 with z equal to 0. t1 and t2 are scratch.
                val x2 = IntArray(10)
                X25519Field.copy(x1, 0, x2, 0)
                val z2 = IntArray(10)
                z2[0] = 1
                val x3 = IntArray(10)
                x3[0] = 1
                val z3 = IntArray(10)
                val t1 = IntArray(10)
                val t2 = IntArray(10)
                // bit is decremented before each read, so the loop reads bits 253 down to 2 in 252
                // passes. swap starts at 1, the value of bit 254 after clamping.
                var bit = 254
                var swap = 1
                while (true) {
                    // Each pass does one combined differential addition and doubling on both
                    // projective points before the next scalar bit is read.
                    X25519Field.apm(x3, z3, t1, x3)
                    X25519Field.apm(x2, z2, z3, x2)
                    X25519Field.mul(t1, x2, t1)
                    X25519Field.mul(x3, z3, x3)
                    X25519Field.sqr(z3, z3)
                    X25519Field.sqr(x2, x2)
                    X25519Field.sub(z3, x2, t2)
                    X25519Field.mul(t2, 121666, z2)
                    X25519Field.add(z2, x2, z2)
                    X25519Field.mul(z2, t2, z2)
                    X25519Field.mul(x2, z3, x2)
                    X25519Field.apm(t1, x3, x3, z3)
                    X25519Field.sqr(x3, x3)
                    X25519Field.sqr(z3, z3)
                    X25519Field.mul(z3, x1, z3)
                    bit--
                    val keyBit = (scalar[bit ushr 5] ushr (bit and 0x1f)) and 1
                    // mask is all ones when this bit differs from the previous one (0 - 1 = -1)
                    // and zero when they match. The XOR loops below either exchange the two points
                    // or leave them as they are, with the same operations either way.
                    val mask = 0 - (swap xor keyBit)
                    // Constant-time conditional swaps.
                    for (k in 0 until 10) {
                        val left = x2[k]
                        val right = x3[k]
                        val diff = (left xor right) and mask
                        x2[k] = left xor diff
                        x3[k] = right xor diff
                    }
                    for (k in 0 until 10) {
                        val left = z2[k]
                        val right = z3[k]
                        val diff = (left xor right) and mask
                        z2[k] = left xor diff
                        z3[k] = right xor diff
                    }
                    // The ladder stops once bit 2 has been read. Bits 2, 1 and 0 are zero after
                    // clamping, so they are applied as three plain doublings, and then the affine
                    // x is formed by inverting z2.
                    if (bit < 3) {
                        for (k in 0 until 3) {
                            val sum = IntArray(10)
                            val difference = IntArray(10)
                            X25519Field.apm(x2, z2, sum, difference)
                            X25519Field.sqr(sum, sum)
                            X25519Field.sqr(difference, difference)
                            X25519Field.mul(sum, difference, x2)
                            X25519Field.sub(sum, difference, sum)
                            X25519Field.mul(sum, 121666, z2)
                            X25519Field.add(z2, difference, z2)
                            X25519Field.mul(z2, sum, z2)
                        }
                        X25519Field.inv(z2, z2)
                        X25519Field.mul(x2, z2, x2)
                        X25519Field.normalize(x2)
                        r0_2.X(0, offset, shared, x2)
                        r0_2.X(5, offset + 16, shared, x2)
                        // Every byte is OR-ed instead of stopping at the first nonzero one, so the
                        // loop length stays fixed. An all-zero result is rejected with
                        // IllegalStateException. shared must hold at least offset + 32 bytes, the
                        // size getAgreementSize() reports.
                        var acc = 0
                        for (k in 0 until 32) {
                            acc = acc or shared[offset + k].toInt()
                        }
                        if (acc == 0) {
                            throw IllegalStateException("X25519 agreement failed")
                        }
                        return
                    }
                    // The bit just read becomes the reference for the next comparison.
                    swap = keyBit
                }
            }
            else -> {
                val privateKey = payload as X448Params
                val publicKey = peerKey as X448PublicParams
                val u = ByteArray(56)
                // Only the first 56 bytes of the peer key are read; a shorter array makes
                // arraycopy throw.
                System.arraycopy(publicKey.data, 0, u, 0, 56)
                val scalar = IntArray(14)
                for (i in 0 until 14) {
                    val off = i * 4
                    val key = privateKey.data
                    scalar[i] = (key[off].toInt() and 0xff) or
                        ((key[off + 1].toInt() and 0xff) shl 8) or
                        ((key[off + 2].toInt() and 0xff) shl 16) or
                        (key[off + 3].toInt() shl 24)
                }
                // Clamp the scalar.
                scalar[0] = scalar[0] and 3.inv()
                // Sets bit 447 (word 13, bit 31) after the line above cleared the low two bits.
                scalar[13] = scalar[13] or 0x80000000.toInt()
                val x1 = IntArray(16)
                m4.n(0, 0, u, x1)
                m4.n(7, 2, u, x1)
                m4.n(14, 4, u, x1)
                m4.n(21, 6, u, x1)
                m4.n(28, 8, u, x1)
                m4.n(35, 10, u, x1)
                m4.n(42, 12, u, x1)
                m4.n(49, 14, u, x1)
                val x2 = IntArray(16)
                X448Field.copy(x1, 0, x2, 0)
                val z2 = IntArray(16)
                z2[0] = 1
                val x3 = IntArray(16)
                x3[0] = 1
                val z3 = IntArray(16)
                val t1 = IntArray(16)
                val t2 = IntArray(16)
                // The loop reads bits 446 down to 1 in 446 passes; swap starts at 1, the value of
                // bit 447 after clamping.
                var bit = 447
                var swap = 1
                while (true) {
                    X448Field.add(x3, z3, t1)
                    X448Field.sub(x3, z3, x3)
                    X448Field.add(x2, z2, z3)
                    X448Field.sub(x2, z2, x2)
                    X448Field.mul(t1, x2, t1)
                    X448Field.mul(x3, z3, x3)
                    X448Field.sqr(z3, z3)
                    X448Field.sqr(x2, x2)
                    X448Field.sub(z3, x2, t2)
                    X448Field.mul(t2, 39082, z2)
                    X448Field.add(z2, x2, z2)
                    X448Field.mul(z2, t2, z2)
                    X448Field.mul(x2, z3, x2)
                    X448Field.sub(t1, x3, z3)
                    X448Field.add(t1, x3, x3)
                    X448Field.sqr(x3, x3)
                    X448Field.sqr(z3, z3)
                    X448Field.mul(z3, x1, z3)
                    bit--
                    val keyBit = (scalar[bit ushr 5] ushr (bit and 0x1f)) and 1
                    val mask = 0 - (swap xor keyBit)
                    // Constant-time conditional swaps.
                    for (k in 0 until 16) {
                        val left = x2[k]
                        val right = x3[k]
                        val diff = (left xor right) and mask
                        x2[k] = left xor diff
                        x3[k] = right xor diff
                    }
                    for (k in 0 until 16) {
                        val left = z2[k]
                        val right = z3[k]
                        val diff = (left xor right) and mask
                        z2[k] = left xor diff
                        z3[k] = right xor diff
                    }
                    // Bits 1 and 0 are zero after clamping and are applied as two doublings before
                    // the affine x is formed.
                    if (bit < 2) {
                        for (k in 0 until 2) {
                            val sum = IntArray(16)
                            val difference = IntArray(16)
                            X448Field.add(x2, z2, sum)
                            X448Field.sub(x2, z2, difference)
                            X448Field.sqr(sum, sum)
                            X448Field.sqr(difference, difference)
                            X448Field.mul(sum, difference, x2)
                            X448Field.sub(sum, difference, sum)
                            X448Field.mul(sum, 39082, z2)
                            X448Field.add(z2, difference, z2)
                            X448Field.mul(z2, sum, z2)
                        }
                        X448Field.inv(z2, z2)
                        X448Field.mul(x2, z2, x2)
                        m4.P(x2, 1)
                        m4.P(x2, -1)
                        X448Field.encode(x2, shared, offset)
                        // The same fixed-length OR check as in the X25519 branch runs over 56
                        // bytes, so shared needs room for offset + 56.
                        var acc = 0
                        for (k in 0 until 56) {
                            acc = acc or shared[offset + k].toInt()
                        }
                        if (acc == 0) {
                            throw IllegalStateException("X448 agreement failed")
                        }
                        return
                    }
                    swap = keyBit
                }
            }
        }
    }

    final override fun onFailure(e: Exception) {
        (payload as CountDownLatch).countDown()
    }

    /**
     * Forwards the bundle unchanged to the connector with the fixed strings "clx" and "_ae".
     */
    final override fun logAppEvent(params: Bundle) {
        (payload as EventConnector).logEvent("clx", "_ae", params)
    }

    final override fun logEvent(name: String, params: Bundle) {
        // A null session drops the event, and a JSONException while building the JSON drops it
        // silently too.
        val crashlytics = payload as CrashSession?
        if (crashlytics != null) {
            try {
                val eventData = toJsonEvent(name, params)
                // The event travels as one string made of the literal prefix followed by the JSON,
                // for example $A$:{"name":"x","parameters":{}}.
                val queuedEvent = "\$A\$:$eventData"
                val core = crashlytics.core
                // The time is relative: milliseconds since core.startTime, not wall-clock time.
                val elapsed = System.currentTimeMillis() - core.startTime
                val controller = core.controller
                val task = SessionTask(controller, elapsed, queuedEvent)
                controller.worker.submit(task)
            } catch (e: JSONException) {
            }
        }
    }

    final override fun init(params: CipherParameters) {
        // Stores the private key that calculateAgreement reads. Kind 28 requires X25519Params and
        // every other kind X448Params; any other type fails the cast with ClassCastException.
        when (kind) {
            28 -> {
                payload = params as X25519Params
                if (payload is CryptoServicePurpose) {
                    throw IllegalArgumentException("params should not be CryptoServicePurpose")
                }
            }
            else -> {
                payload = params as X448Params
                if (payload is CryptoServicePurpose) {
                    throw IllegalArgumentException("params should not be CryptoServicePurpose")
                }
            }
        }
    }

    /**
     * This is the byte length of the key and of the shared value that calculateAgreement writes.
     */
    final override fun getAgreementSize(): Int {
        return when (kind) {
            28 -> 32
            else -> 56
        }
    }

    fun toJsonString(value: Any?): String {
        // An IOException from writeJson is swallowed, so the result is whatever was written before
        // it.
        val writer = StringWriter()
        try {
            writeJson(value, writer)
        } catch (ignored: IOException) {
        }
        return writer.toString()
    }

    @Throws(IOException::class)
    fun writeJson(value: Any?, writer: Writer) {
        // Payload must be the JsonConfig. A new encoder is built per call from its encoders and
        // null-value setting, then encode, finish and the flush of its jsonWriter run in that
        // order.
        val config = payload as JsonConfig
        val json =
            JsonEncoder(
                writer, config.objectEncoders, config.valueEncoders,
                config.fallbackEncoder, config.ignoreNullValues
            )
        json.encode(value)
        json.finish()
        json.jsonWriter.flush()
    }

    final override fun resolveRequest(request: Request): Any? {
        // Every request resolves to null, whatever the kind or payload.
        return null
    }

    fun closeConnections() {
        // Payload must be the ConnectionPool of kind 25.
        val pool = payload as ConnectionPool
        val iterator = pool.connections.iterator()
        while (iterator.hasNext()) {
            val connection = iterator.next()
            val socket: Socket? =
                synchronized(connection) {
                    if (connection.calls.isEmpty()) {
                        iterator.remove()
                        connection.noNewExchanges = true
                        return@synchronized connection.socket!!
                    }
                    return@synchronized null
                }
            if (socket != null) {
                SocketUtils.closeQuietly(socket)
            }
        }
        // The cleanup queue is cancelled only when no connection is left; with busy connections
        // remaining, it is kept.
        if (pool.connections.isEmpty()) {
            pool.cleanupQueue.cancelAll()
        }
    }

    fun getBoolean(key: String): Boolean {
        val value = getRawValue(key)
        // Accepts "1" or any casing of "true", so "TRUE" gives true, while "yes", "0" or a missing
        // key give false.
        return "1" == value || java.lang.Boolean.parseBoolean(value)
    }

    open fun createStreamWriter(): StreamWriter {
        // Each call builds a new wrapper over the same payload stream; createStreamEncoder does
        // the same with a StreamEncoder.
        return StreamWriter(payload as OutputStream)
    }

    open fun createStreamEncoder(): StreamEncoder {
        return StreamEncoder(payload as OutputStream)
    }

    fun getInteger(key: String): Int? {
        // A missing or empty value gives null without parsing. "12" gives 12, while "1.5" or "12a"
        // also end in null.
        val value = getRawValue(key)
        if (!TextUtils.isEmpty(value)) {
            try {
                return java.lang.Integer.parseInt(value)
            } catch (e: NumberFormatException) {
                trimNotificationPrefix(key)
            }
        }
        return null
    }

    fun getJsonArray(key: String): JSONArray? {
        // A missing, empty or malformed value gives null, and "[1,2]" gives a two-element array.
        val value = getRawValue(key)
        if (!TextUtils.isEmpty(value)) {
            try {
                return JSONArray(value)
            } catch (e: JSONException) {
                trimNotificationPrefix(key)
            }
        }
        return null
    }

    fun getCachedPattern(pattern: String): Pattern {
        val cache = payload as PatternCache
        // Lookup and insertion lock the cache separately and compilation happens outside both. Two
        // threads that miss on the same pattern may each compile it; the later put replaces the
        // earlier one, and both callers still get a Pattern.
        synchronized(cache) {
            val cached = cache.entries[pattern]
            if (cached != null) {
                return cached
            }
        }
        val compiled = Pattern.compile(pattern)
        synchronized(cache) {
            cache.entries[pattern] = compiled
        }
        return compiled
    }

    fun localizeString(resources: Resources, packageName: String, key: String): String? {
        // Resolution order: a literal value stored under key wins. Otherwise the name stored under
        // key + "_loc_key" is looked up as a string resource in packageName, and any miss gives
        // null.
        var result = getRawValue(key)
        if (!TextUtils.isEmpty(result)) {
            return result
        }
        result = null
        val locKey = getRawValue("${key}_loc_key")
        if (!TextUtils.isEmpty(locKey)) {
            // getIdentifier returns 0 for an unknown name, which leaves result null.
            val id = resources.getIdentifier(locKey, "string", packageName)
            if (id == 0) {
                trimNotificationPrefix("${key}_loc_key")
            } else {
                // Format arguments come from key + "_loc_args", and each entry is turned into text
                // with optString, so ["a",3] gives "a" and "3".
                val locArgs = getJsonArray("${key}_loc_args")
                val array: Array<String?>? = if (locArgs == null) null else {
                    val size = locArgs.length()
                    val array: Array<String?> = arrayOfNulls<String>(size)
                    for (i in 0 until size) {
                        array[i] = locArgs.optString(i)
                    }
                    array
                }
                // Without an args array the resource is returned as stored. With one, a format
                // that needs more arguments than were given throws MissingFormatArgumentException,
                // and result stays null.
                if (array == null) {
                    result = resources.getString(id)
                } else {
                    try {
                        result = resources.getString(id, *array)
                    } catch (ex: MissingFormatArgumentException) {
                        trimNotificationPrefix(key)
                        Arrays.toString(array)
                    }
                }
            }
        }
        return result
    }

    fun getRawValue(key: String): String? {
        var key: String = key
        // fall back to the "gcm.notification." form of a missing "gcm.n." key
        if (!(payload as Bundle).containsKey(key) && key.startsWith("gcm.n.")) {
            val fullKey = if (!key.startsWith("gcm.n.")) key else key.replace("gcm.n.", "gcm.notification.")
            // Example: with "gcm.n.body" missing and "gcm.notification.body" present, the long key
            // is read. If neither exists, the short key is kept and the read gives null.
            if ((payload as Bundle).containsKey(fullKey)) {
                key = fullKey
            }
        }
        return (payload as Bundle).getString(key)
    }

    fun matchesFilter(value: CharSequence?, matchType: TextFilter): Boolean {
        // An empty pattern never matches, not even an empty value.
        val pattern = matchType.pattern
        if (pattern.isEmpty()) {
            return false
        }
        // Payload here is the nested kind-22 helper built by kind 21, whose cache supplies the
        // compiled pattern.
        val compiledPattern = (payload as PayloadHelper).getCachedPattern(pattern)
        val matcher = compiledPattern.matcher(value)
        // lookingAt followed by matches accepts only a whole-value match, so pattern "ab" matches
        // "ab" but not "abc".
        return if (matcher.lookingAt()) {
            matcher.matches()
        } else false
    }
}
