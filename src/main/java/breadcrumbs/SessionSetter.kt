package breadcrumbs

import crashlytics.CrashSession

/** Is given the crash session that breadcrumbs go to, or null when there is none. */
interface SessionSetter {
    fun setSession(session: CrashSession?)
}
