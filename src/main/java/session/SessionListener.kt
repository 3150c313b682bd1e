package session

import crashlytics.CrashSession

/** Is told when the crash session starts or ends (null). */
interface SessionListener {
    fun setSession(session: CrashSession?)
}
