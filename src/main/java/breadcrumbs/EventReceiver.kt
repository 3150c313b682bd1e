package breadcrumbs

import android.os.Bundle

/** Receives analytics events to keep as crash breadcrumbs. */
interface EventReceiver {
    fun logEvent(name: String, params: Bundle)
}
