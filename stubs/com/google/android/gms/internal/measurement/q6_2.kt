// Stand-in for the measurement library's message-info factory (its obfuscated q6 type):
// tells which classes are message types (d) and gives a message type's info (b).
package com.google.android.gms.internal.measurement

interface q6_2 {
    fun b(c: Class<*>): r6_2

    fun d(c: Class<*>): Boolean
}
