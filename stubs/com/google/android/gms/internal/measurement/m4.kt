// Stand-in for an obfuscated helper (X448 field arithmetic and small Kotlin runtime helpers).
package com.google.android.gms.internal.measurement

import kotlin.reflect.KClass

object m4 {
    // --- members used by app.util.SharedUtils (branch shared) ---

    // The Java class of a Kotlin class.
    fun w(kClass: KClass<*>): Class<*> = kClass.java

    // Records other as suppressed by first.
    fun c(first: Throwable, other: Throwable) = first.addSuppressed(other)

    // --- end of members used by SharedUtils ---
}
