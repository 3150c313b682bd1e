package app.download

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlin.coroutines.Continuation

object DispatchSupport {
    // Resumes continuation with value, or with the cancellation when its job is no longer active
    // (onCancellation is told first).
    @OptIn(InternalCoroutinesApi::class)
    fun resumeCancellable(continuation: Continuation<Any?>, value: Any?, onCancellation: ((Throwable) -> Unit)?) {
        val job = continuation.context[Job]
        if (job != null && !job.isActive) {
            val cause = job.getCancellationException()
            onCancellation?.invoke(cause)
            continuation.resumeWith(Result.failure(cause))
        } else {
            continuation.resumeWith(Result.success(value))
        }
    }
}
