package callbacks

import app.util.SharedUtils
import coroutines.ExecutionContext
import functions.Action

// A channel's cancellation callback: hands the element that was not delivered to handler.
// kind 6 is the undelivered-element binding, the only kind made.
class BoundCallback(val handler: Action, val element: Any?, val context: ExecutionContext, val kind: Int) :
    (Throwable) -> Unit {
    override fun invoke(cause: Throwable) = SharedUtils.callUndeliveredHandler(handler, element, context)
}
