package tasks

/** Told when a task fails. */
interface ErrorCallback {
    fun onFailure(e: Exception)
}
