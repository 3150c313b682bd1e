// Stand-in for an obfuscated coroutine helper: the continuation wrapped by its context's dispatcher.
package com.google.android.gms.internal.measurement

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.intercepted

object r4_2 {
    @JvmStatic
    fun a0(continuation: Continuation<Any?>): Continuation<Any?> = continuation.intercepted()
}
