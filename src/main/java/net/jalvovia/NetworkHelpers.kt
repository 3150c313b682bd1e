package net.jalvovia

import android.os.Bundle
import android.os.Parcelable
import android.text.method.KeyListener
import android.util.Log
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.lifecycle.SavedStateHandle
import app.cert.CacheControl
import app.cert.CipherSuite
import app.cert.ClientHook
import app.cert.Delegate
import app.cert.Headers
import app.cert.IndexedCallback
import app.telemetry.EventLogger
import async.SuccessContinuation
import async.Task
import com.google.android.gms.internal.measurement.b6_2
import com.google.android.gms.internal.measurement.q6_2
import com.google.android.gms.internal.measurement.r6_2
import hooks.Hook
import httputil.SocketUtils
import mapping.ValueMapper
import media.ApplicationTypes
import media.ContentType
import media.ContentTypeMatcher
import settings.DefaultValueSource
import sqlite.SqliteProgram
import state.Resettable
import tasks.TaskResults

class NetworkHelpers : DefaultValueSource, ClientHook, q6_2, SuccessContinuation, Resettable, Hook, ContentTypeMatcher, ValueMapper, EventLogger {
    companion object {
        /**
         * Each of these names holds its own new NetworkHelpers, so they are different objects by
         * reference even though the class keeps no state.
         */
        @JvmField
        val INSTANCE = NetworkHelpers()
        @JvmField
        val DEFAULT = NetworkHelpers()
        @JvmField
        val SHARED = NetworkHelpers()
        @JvmField
        val CALLBACK = IndexedCallback(8)
        @JvmField
        val NO_OP = NetworkHelpers()
        @JvmField
        val EMPTY = NetworkHelpers()
        @JvmField
        val IDENTITY = NetworkHelpers()

        /** Creates a cipher suite for [javaName] and registers it under that name. */
        fun registerCipherSuite(owner: NetworkHelpers, javaName: String): CipherSuite {
            val suite = CipherSuite(javaName)
            // put replaces any suite already stored under javaName, whereas getCipherSuite reuses
            // an entry that already exists.
            synchronized(CipherSuite.instances) { CipherSuite.instances.put(javaName, suite) }
            return suite
        }

        fun bindArgs(statement: SqliteProgram, args: Array<out Any?>?) {
            // A null array binds nothing, and parameters are numbered from 1, so element i is
            // bound at index i + 1.
            args ?: return
            for ((index, bindArgs) in args.withIndex()) {
                // Float widens to double, Int, Short and Byte widen to long, and Boolean becomes 1
                // or 0; for example [null, true, 2.5f] binds null at 1, 1L at 2 and 2.5 at 3.
                when (bindArgs) {
                    null -> statement.bindNull(index + 1)
                    is ByteArray -> statement.bindBlob(index + 1, bindArgs)
                    is Float -> statement.bindDouble(index + 1, bindArgs.toDouble())
                    is Double -> statement.bindDouble(index + 1, bindArgs)
                    is Long -> statement.bindLong(bindArgs, index + 1)
                    is Int -> statement.bindLong(bindArgs.toLong(), index + 1)
                    is Short -> statement.bindLong(bindArgs.toLong(), index + 1)
                    is Byte -> statement.bindLong(bindArgs.toLong(), index + 1)
                    is String -> statement.bindString(bindArgs, index + 1)
                    is Boolean -> statement.bindLong(if (bindArgs) 1L else 0L, index + 1)
                    else -> throw IllegalArgumentException( "Cannot bind $bindArgs at index ${index + 1} Supported types: Null, ByteArray, Float, Double, Long, Int, Short, Byte, String")
                }
            }
        }

        fun createHandle(restoredState: Bundle?, defaultState: Bundle?): SavedStateHandle {
            // With no restored state the handle starts from the default bundle's entries, or empty
            // when there is no default bundle either.
            restoredState ?: return if (defaultState == null) SavedStateHandle() else SavedStateHandle(defaultState.keySet().associateWith(defaultState::get))
            val keys: ArrayList<*>? = restoredState.getParcelableArrayList<Parcelable>("keys")
            val values: ArrayList<*>? = restoredState.getParcelableArrayList<Parcelable>("values")
            // A restored bundle must carry parallel "keys" and "values" lists of equal size,
            // otherwise check throws IllegalStateException.
            check(keys != null && values != null && keys.size == values.size) {"Invalid bundle passed as restored state"}
            val linkedHashMap = LinkedHashMap<String, Any?>()
            for (i in keys.indices) {
                // Each key must be a String or the cast throws ClassCastException; the
                // LinkedHashMap keeps the saved order, and a repeated key keeps its later value.
                val key = keys[i] as String
                linkedHashMap[key] = values[i]
            }
            return SavedStateHandle(linkedHashMap)
        }

        /** Returns true if [current] equals [s], or if [current] is wrapped in one pair of parentheses whose trimmed content equals [s]. */
        fun matchesSignature(current: String, s: String?): Boolean {
            if (current == s) {
                return true
            }
            var matches = current.isNotEmpty()
            // Depth of the open parentheses
            var depth = 0
            var idx = 0
            while (matches && idx < current.length) {
                val c = current[idx]
                // The first character must be '('; an empty current string never enters the loop
                // and fails because matches starts false.
                if (idx == 0 && c != '(') {
                    matches = false
                } else if (c == '(') {
                    depth++
                } else if (c == ')') {
                    depth--
                    if (depth == 0 && idx != current.length - 1) matches = false
                }
                idx++
            }
            if (depth != 0) matches = false
            if (!matches) {
                return false
            }
            val inner = current.substring(1, current.length - 1)
            // Only one layer is removed: "( foo )" matches "foo", but "((foo))" gives "(foo)",
            // which does not match; a null s never matches here.
            return inner.trim() == s
        }

        /** Parses the Cache-Control and Pragma directives of [headers]. */
        fun parseCacheControl(headers: Headers): CacheControl {
            // namesAndValues is read as alternating names and values, so half its size is the
            // number of headers.
            val headerCount = headers.namesAndValues.size / 2
            // The raw header value is only kept for a single Cache-Control header without any Pragma header.
            var keepHeaderValue = true
            var headerValue: String? = null
            var noCache = false
            var noStore = false
            var maxAge = -1
            var sMaxAge = -1
            var isPrivate = false
            var isPublic = false
            var mustRevalidate = false
            var maxStale = -1
            var minFresh = -1
            var onlyIfCached = false
            var noTransform = false
            var immutable = false
            for (i in 0 until headerCount) {
                val headerName = headers.name(i)
                val value = headers.value(i)
                if (headerName.equals("Cache-Control",ignoreCase = true) ) {
                    if (headerValue == null) {
                        headerValue = value
                    } else {
                        keepHeaderValue = false
                    }
                } else if (headerName.equals("Pragma",ignoreCase = true)) {
                    keepHeaderValue = false
                } else {
                    continue
                }
                var pos = 0
                while (pos < value.length) {
                    var tokenEnd = pos
                    // A directive name runs up to the next '=', ',' or ';', or to the end of the
                    // value.
                    while (tokenEnd < value.length && "=,;".indexOf(value[tokenEnd]) == -1) {
                        tokenEnd++
                    }
                    val name = value.substring(pos, tokenEnd).trim()
                    val parameter: String?
                    if (tokenEnd == value.length || value[tokenEnd] == ',' || value[tokenEnd] == ';') {
                        parameter = null
                        pos = tokenEnd + 1
                    } else {
                        var paramStart = tokenEnd + 1
                        while (paramStart < value.length && (value[paramStart] == ' ' || value[paramStart] == '\t')) {
                            paramStart++
                        }
                        // A quoted value runs to the next double quote, so a comma or semicolon
                        // inside it does not end the directive; without a closing quote it takes
                        // the rest of the header value.
                        if (paramStart < value.length && value[paramStart] == '"') {
                            paramStart++
                            val closingQuote = value.indexOf('"', paramStart).let { if (it == -1) value.length else it }
                            parameter = value.substring(paramStart, closingQuote)
                            // pos lands just after the closing quote, so in `private="x",
                            // max-age=5` the leftover comma produces an empty name that matches
                            // nothing before max-age is read.
                            pos = closingQuote + 1
                        } else {
                            pos = paramStart
                            while (pos < value.length && ",;".indexOf(value[pos]) == -1) {
                                pos++
                            }
                            parameter = value.substring(paramStart, pos).trim()
                        }
                    }
                    // Names are compared ignoring case, unknown directives are ignored, and a
                    // repeated numeric directive overwrites the earlier value.
                    if ("no-cache".equals(name, ignoreCase = true)) {
                        noCache = true
                    } else if ("no-store".equals(name, ignoreCase = true)) {
                        noStore = true
                    } else if ("max-age".equals(name, ignoreCase = true)) {
                        maxAge = SocketUtils.parseDeltaSeconds(parameter, -1)
                    } else if ("s-maxage".equals(name, ignoreCase = true)) {
                        sMaxAge = SocketUtils.parseDeltaSeconds(parameter, -1)
                    } else if ("private".equals(name, ignoreCase = true)) {
                        isPrivate = true
                    } else if ("public".equals(name, ignoreCase = true)) {
                        isPublic = true
                    } else if ("must-revalidate".equals(name, ignoreCase = true)) {
                        mustRevalidate = true
                    } else if ("max-stale".equals(name, ignoreCase = true)) {
                        // max-stale passes Int.MAX_VALUE as the fallback, whereas max-age,
                        // s-maxage and min-fresh pass -1.
                        maxStale = SocketUtils.parseDeltaSeconds(parameter, Int.MAX_VALUE)
                    } else if ("min-fresh".equals(name, ignoreCase = true)) {
                        minFresh = SocketUtils.parseDeltaSeconds(parameter, -1)
                    } else if ("only-if-cached".equals(name, ignoreCase = true)) {
                        onlyIfCached = true
                    } else if ("no-transform".equals(name, ignoreCase = true)) {
                        noTransform = true
                    } else if ("immutable".equals(name, ignoreCase = true)) {
                        immutable = true
                    }
                }
            }
            val header = if (keepHeaderValue) headerValue else null
            return CacheControl(noCache,noStore,maxAge,sMaxAge,isPrivate,isPublic,mustRevalidate,maxStale,minFresh,onlyIfCached,noTransform,immutable, header)
        }
    }
    override fun isJsonType(contentType: ContentType): Boolean {
        if (contentType.match(ApplicationTypes.JSON)) {
            return true
        }
        // The parameters are dropped by rebuilding from type and subtype, so the suffix check
        // looks at the end of the subtype and not at a parameter such as a charset.
        val s = (if (contentType.parameters.isNotEmpty()) ContentType(contentType.type, contentType.subtype) else contentType).toString()
        return s.startsWith("application/") && s.endsWith("+json")
    }
    override fun b(c: Class<*>): r6_2 {
        // A class that is not assignable to b6_2 is rejected with IllegalArgumentException, and
        // any exception thrown during the lookup is wrapped in a RuntimeException that names the
        // class.
        require(b6_2::class.java.isAssignableFrom(c)) { "Unsupported message type: ${c.name}" }
        try {
            return ( b6_2.d(c.asSubclass( b6_2::class.java)).g(3) ) as r6_2
        } catch (e: Exception) {
            throw RuntimeException("Unable to get message info for ${c.name}", e)
        }
    }
    override fun getDefaultValue(key: String?, value: String?): String? {
        return null
    }
    override fun d(c: Class<*>): Boolean {
        // This is the same assignability test that b requires before it does its lookup.
        return b6_2::class.java.isAssignableFrom(c)
    }
    fun checkLoggable(i: Int) {
        // Only queries the log level; the result is discarded.
        if (Log.INFO > i) {
            Log.isLoggable("FirebaseCrashlytics", i)
        }
    }
    /**
     * Locks the map that every instance shares, as registerCipherSuite does, so the lookup and the
     * store below happen as one step.
     */
    fun getCipherSuite(javaName: String): CipherSuite {
        synchronized(CipherSuite.instances) {
            val hashMap = CipherSuite.instances
            var suite = hashMap[javaName]
            if (suite == null) {
                // On a miss, the name with its TLS_ or SSL_ prefix swapped is tried next, so TLS_X
                // finds a suite stored as SSL_X.
                val alias = if (javaName.startsWith("TLS_")) {
                    val str2 = javaName.substring(4)
                    "SSL_$str2"
                } else if (javaName.startsWith("SSL_")) {
                    val str2 = javaName.substring(4)
                    "TLS_$str2"
                } else javaName
                suite = hashMap[alias]
                if (suite == null) {
                    suite = CipherSuite(javaName)
                }
                // The result is stored under the requested name as well, so the next lookup for
                // that name finds it directly; a newly made suite is not stored under the swapped
                // name.
                hashMap[javaName] = suite
            }
            return suite
        }
    }
    fun wrapKeyListener(listener: KeyListener?): KeyListener? {
        // Both wrap methods hand back their first argument unchanged and ignore the EditorInfo.
        return listener
    }
    override fun toDelegate(o: Any?): Any? {
        // A non-null argument that is not a Delegate throws ClassCastException.
        return o as Delegate?
    }
    fun wrapInputConnection( connection: InputConnection?, info: EditorInfo?): InputConnection? {
        return connection
    }
    override fun fromMessengerBundle(o: Any?): Task {
        // A bundle containing the "google.messenger" key produces a result built from null; any
        // other bundle, including null, is passed through as the result.
        val bundle = o as Bundle?
        return if (bundle != null && bundle.containsKey("google.messenger")) TaskResults.toTaskResult(null) else TaskResults.toTaskResult(bundle)
    }
    fun setTracking(enabled: Boolean) {
    }
    fun release() {
    }
    override fun reset() {
    }
    override fun logWithThrowable(i: Int, o: Any?) {
        // For levels 6, 7 and 8 the argument is only cast to Throwable?, so a non-null value of
        // another type throws ClassCastException; other levels do nothing.
        when (i) {
            6 -> {
                o as Throwable?
            }
            7 -> {
                o as Throwable?
            }
            8 -> {
                o as Throwable?
            }
        }
    }
}
