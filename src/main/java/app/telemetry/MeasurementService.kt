/*
 * Keeps analytics measurement state behind a single-thread executor. The thread factory records
 * the worker thread, so checkOnWorkerThread can compare against it. The first queued task loads
 * Prefs from the "measurement" shared preferences, and checkInitialized and prefs() throw
 * IllegalStateException until that task has run. Store keeps its maps and lists without locking,
 * and storage() and events() return the same Store.
 */
package app.telemetry

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Analytics measurement state: session prefs, the current session's stored data and events, and a
 * debug log. Its work runs on [worker], which first loads the prefs.
 */
class MeasurementService(context: Context, @JvmField val host: MeasurementHost) {
    /**
     * The thread factory sets this, and volatile makes it visible to checkOnWorkerThread on any
     * thread.
     */
    @Volatile
    private var workerThread: Thread? = null

    @JvmField
    val worker: ExecutorService = Executors.newSingleThreadExecutor { task ->
        Thread(task, "Measurement Worker").also { workerThread = it }
    }

    @Volatile
    private var prefs: Prefs? = null
    private val store = Store()
    private val log = MeasurementLog()

    init {
        // This is the first task on the single worker thread, so any task queued after
        // construction sees prefs already set.
        worker.execute { prefs = Prefs(context.getSharedPreferences("measurement", Context.MODE_PRIVATE)) }
    }

    fun checkOnWorkerThread() = check(Thread.currentThread() === workerThread) { "Call expected from worker thread" }

    fun checkInitialized() = check(prefs != null) { "Not initialized" }

    fun prefs(): Prefs = checkNotNull(prefs) { "Not initialized" }

    fun storage(): Store = store

    fun events(): Store = store

    fun log(): MeasurementLog = log

    /** A stored value with get and set, kept in the service's shared preferences. */
    class Setting<T>(private val sp: SharedPreferences, private val key: String, private val default: T) {
        /**
         * Reads the whole preference map on each call; an absent key or a stored null gives
         * default.
         */
        @Suppress("UNCHECKED_CAST")
        fun get(): T = sp.all[key] as T? ?: default

        fun set(value: T) {
            val editor = sp.edit()
            // Boolean, Long and String are written; any other value, null included, removes the
            // key, so a later get returns the default.
            when (value) {
                is Boolean -> editor.putBoolean(key, value)
                is Long -> editor.putLong(key, value)
                is String -> editor.putString(key, value)
                else -> editor.remove(key)
            }
            editor.apply()
        }
    }

    /**
     * Four settings over one SharedPreferences. isNewSessionDue is true when timeMillis minus
     * sessionTimestamp exceeds 1,800,000 ms: 1,800,001 ms after the stamp gives true, exactly
     * 1,800,000 gives false.
     */
    class Prefs(sp: SharedPreferences) {
        @JvmField val newSessionPending = Setting(sp, "new_session_pending", false)
        @JvmField val sessionTimestamp = Setting(sp, "session_timestamp", 0L)
        @JvmField val sessionId = Setting(sp, "session_id", 0L)
        @JvmField val sessionReferrer = Setting<String?>(sp, "session_referrer", null)

        /** True once more than [SESSION_TIMEOUT_MS] have passed since the last session activity. */
        fun isNewSessionDue(timeMillis: Long): Boolean = timeMillis - sessionTimestamp.get() > SESSION_TIMEOUT_MS
    }

    class Event(@JvmField val origin: String, @JvmField val name: String, @JvmField val params: Bundle, @JvmField val timeMillis: Long)

    /** The current session's user properties and events. */
    class Store {
        @JvmField val userProperties = LinkedHashMap<String, Any?>()
        @JvmField val events = ArrayList<Event>()

        fun setUserProperty(origin: String, name: String, value: Any?, timeMillis: Long) {
            // origin and timeMillis are not kept, and a repeated name overwrites the earlier
            // value.
            userProperties[name] = value
        }

        fun logEvent(timeMillis: Long, params: Bundle, origin: String, name: String) {
            events.add(Event(origin, name, params, timeMillis))
        }

        /** Drops the ended session's events and id. */
        fun clearSession() {
            events.clear()
            // Only "_sid" is dropped; every other user property outlives the session.
            userProperties.remove("_sid")
        }
    }

    class MeasurementLog {
        @JvmField val debug = Channel(Log.DEBUG)
    }

    class Channel(private val priority: Int) {
        fun log(message: String) {
            Log.println(priority, TAG, message)
        }

        fun logValue(value: Any?, message: String) = log("$message: $value")
    }

    companion object {
        const val TAG = "Measurement"
        /**
         * 30 * 60 * 1000 = 1,800,000 ms, that is 30 minutes, typed Long to match the timestamps.
         */
        const val SESSION_TIMEOUT_MS = 30 * 60 * 1000L
    }
}
