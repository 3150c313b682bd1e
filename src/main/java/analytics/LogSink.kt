package analytics

import android.os.Bundle

/** Takes app events with their parameters for analytics. */
interface LogSink {
    fun logAppEvent(params: Bundle)
}
