package tasks

/** Told when a task ends without a result, e.g. when it is cancelled. */
interface DoneListener {
    fun signalDone()
}
