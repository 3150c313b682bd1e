package crashlytics

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** A crash-reporting session: breadcrumbs logged while it runs go to its log. */
class CrashSession(@JvmField val core: CrashCore)

/** The session's start time and the controller that keeps its log. */
class CrashCore(@JvmField val controller: SessionController) {
    @JvmField
    val startTime = System.currentTimeMillis()
}

/** Keeps the session's log; [worker] writes to it in order, off the caller's thread. */
class SessionController {
    @JvmField
    val worker: ExecutorService = Executors.newSingleThreadExecutor()

    /** Entries as "elapsed-ms text", oldest first. */
    @JvmField
    val log: MutableList<String> = ArrayList()
}
