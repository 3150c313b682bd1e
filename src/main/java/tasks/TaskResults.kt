package tasks

import async.Task
import kotlinx.coroutines.CompletableDeferred

object TaskResults {
    /** Returns a task already resolved with [value]. */
    @JvmStatic
    fun toTaskResult(value: Any?): Task = CompletableDeferred(value)
}
