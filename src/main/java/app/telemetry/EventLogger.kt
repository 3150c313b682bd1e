package app.telemetry

/** Logs an event of level [level] with an optional throwable. */
interface EventLogger {
    fun logWithThrowable(level: Int, throwable: Any?)
}
