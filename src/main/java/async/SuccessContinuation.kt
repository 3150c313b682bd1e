package async

/** Turns a reply bundle from a messenger into the task that continues with it. */
interface SuccessContinuation {
    fun fromMessengerBundle(o: Any?): Task
}
