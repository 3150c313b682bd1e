// Stand-in for the measurement library's message info (its obfuscated r6 type): describes a
// message type through its default instance.
package com.google.android.gms.internal.measurement

class r6_2(@JvmField val defaultInstance: b6_2) {
    val messageType: Class<out b6_2> get() = defaultInstance.javaClass
}
