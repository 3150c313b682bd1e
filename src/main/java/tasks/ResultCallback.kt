package tasks

/** Told when a task succeeds, with its result. */
interface ResultCallback {
    fun onSuccess(result: Any?)
}
