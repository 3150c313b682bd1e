// Stand-in for the measurement library's generated message base class (its obfuscated b6 type):
// d(Class) gives a message type's default instance, g(3) builds its message info.
package com.google.android.gms.internal.measurement

import java.util.concurrent.ConcurrentHashMap

abstract class b6_2 {
    /** Runs the message method numbered [method]; 3 builds the message info. */
    open fun g(method: Int): Any? = when (method) {
        3 -> r6_2(this)
        else -> throw UnsupportedOperationException("Message method $method")
    }

    companion object {
        private val defaults = ConcurrentHashMap<Class<*>, b6_2>()

        /** The default instance of [c], made once through its no-argument constructor. */
        @JvmStatic
        fun d(c: Class<out b6_2>): b6_2 = defaults.getOrPut(c) { c.getDeclaredConstructor().newInstance() }
    }
}
