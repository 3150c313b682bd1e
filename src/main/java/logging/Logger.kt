package logging

import android.content.Context
import android.util.Log
import events.EventType

/**
 * Writes errors and app events to the Android log under the tag "Logger".
 */
object Logger {
    private const val TAG = "Logger"

    @JvmStatic
    fun logError(error: Throwable) {
        Log.e(TAG, error.toString(), error)
    }

    @JvmStatic
    fun logEvent(context: Context, type: EventType) {
        Log.i(TAG, "${type.name} from ${context.javaClass.simpleName}")
    }
}
