package locationsms

import android.os.Handler
import android.os.Looper

/** One Handler on the main looper, shared by code that posts work to the UI thread. */
object MainHandler {
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())
}
