package channels

import functions.Action
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel

typealias OverflowPolicy = BufferOverflow

object QueueDefaults {
    // The buffer of a channel with default capacity, as kotlinx-coroutines sizes it.
    @JvmField
    val defaultCapacity: Int = System.getProperty("kotlinx.coroutines.channels.defaultBuffer")?.toIntOrNull() ?: 64
}

// A kotlinx-coroutines channel holding up to capacity elements; a full one suspends senders.
open class BufferedQueue protected constructor(capacity: Int, policy: OverflowPolicy, onUndelivered: Action?) :
    Channel<Any?> by Channel(capacity, policy, onUndelivered) {
    constructor(capacity: Int, onUndelivered: Action?) : this(capacity, OverflowPolicy.SUSPEND, onUndelivered)
}

// A full one drops the oldest or the newest element by its policy instead (null: the default SUSPEND).
class ConflatedQueue(capacity: Int, policy: OverflowPolicy?, onUndelivered: Action?) :
    BufferedQueue(capacity, policy ?: OverflowPolicy.SUSPEND, onUndelivered)
