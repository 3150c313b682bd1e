package connector

import android.os.Bundle

/** Hands events to the analytics service that the host app connects; origin tells who logged it. */
interface EventConnector {
    fun logEvent(origin: String, name: String, params: Bundle)
}
