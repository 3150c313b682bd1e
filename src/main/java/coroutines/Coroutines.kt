package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

typealias ResumeCallback = Continuation<Any?>

typealias ExecutionContext = CoroutineContext

// A failure of a channel's undelivered-element handler (kotlinx-coroutines keeps its own class internal).
class UndeliveredElementException(message: String, cause: Throwable) : RuntimeException(message, cause)
