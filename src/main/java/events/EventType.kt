package events

/** Kinds of event that Logger.logEvent records. */
enum class EventType {
    SYNC
}
