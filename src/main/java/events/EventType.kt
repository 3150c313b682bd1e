package events

/** Kinds of event that Logger2.logEvent records. */
enum class EventType {
    SYNC
}
