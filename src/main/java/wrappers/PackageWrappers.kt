package wrappers

import android.content.Context

// The application context behind package and permission checks.
class PackageWrappers private constructor(val context: Context) {
    companion object {
        fun of(context: Context): PackageWrappers = PackageWrappers(context.applicationContext ?: context)
    }
}
