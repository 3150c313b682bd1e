package async

import kotlinx.coroutines.Deferred

/** An asynchronous result: a coroutine Deferred. */
typealias Task = Deferred<Any?>
