package json

import java.io.IOException

/** Writes the fields of a value of a registered type through [JsonEncoder.add]. */
fun interface ObjectEncoder<T> {
    @Throws(IOException::class)
    fun encode(value: T, encoder: JsonEncoder)
}

/** Turns a value of a registered type into a plain value (string, number, boolean, map or list). */
fun interface ValueEncoder<T> {
    fun encode(value: T): Any?
}

/**
 * How JsonEncoder writes values: encoders for registered types by their class, the encoder for any
 * other type (by default it fails), and whether fields whose value is null are left out.
 */
class JsonConfig {
    @JvmField
    val objectEncoders = HashMap<Class<*>, ObjectEncoder<*>>()

    @JvmField
    val valueEncoders = HashMap<Class<*>, ValueEncoder<*>>()

    @JvmField
    var fallbackEncoder = ObjectEncoder<Any> { value, _ -> throw IOException("No encoder for ${value.javaClass.name}") }

    @JvmField
    var ignoreNullValues = false
}
