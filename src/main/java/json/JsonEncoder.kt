package json

import com.google.gson.stream.JsonWriter
import java.io.IOException
import java.io.Writer

/** Writes values as JSON to [writer]: maps as objects, collections and arrays as arrays. */
class JsonEncoder(
    writer: Writer,
    private val objectEncoders: Map<Class<*>, ObjectEncoder<*>>,
    private val valueEncoders: Map<Class<*>, ValueEncoder<*>>,
    private val fallbackEncoder: ObjectEncoder<Any>,
    ignoreNullValues: Boolean
) {
    @JvmField
    val jsonWriter = JsonWriter(writer).apply { serializeNulls = !ignoreNullValues }

    @Suppress("UNCHECKED_CAST")
    @Throws(IOException::class)
    fun encode(value: Any?): JsonEncoder {
        when (value) {
            null -> jsonWriter.nullValue()
            is String -> jsonWriter.value(value)
            is Boolean -> jsonWriter.value(value)
            is Number -> jsonWriter.value(value)
            is Map<*, *> -> {
                jsonWriter.beginObject()
                for ((key, item) in value) add(key.toString(), item)
                jsonWriter.endObject()
            }
            is Collection<*>, is Array<*> -> {
                jsonWriter.beginArray()
                for (item in if (value is Array<*>) value.asList() else value as Collection<*>) encode(item)
                jsonWriter.endArray()
            }
            else -> {
                val valueEncoder = valueEncoders[value.javaClass] as ValueEncoder<Any>?
                if (valueEncoder != null) return encode(valueEncoder.encode(value))
                jsonWriter.beginObject()
                (objectEncoders[value.javaClass] as ObjectEncoder<Any>? ?: fallbackEncoder).encode(value, this)
                jsonWriter.endObject()
            }
        }
        return this
    }

    /** Writes a field of the object being encoded; a null value is left out when nulls are ignored. */
    @Throws(IOException::class)
    fun add(name: String, value: Any?): JsonEncoder {
        jsonWriter.name(name)
        return encode(value)
    }

    /** Hands everything written so far on to the writer. */
    @Throws(IOException::class)
    fun finish() = jsonWriter.flush()
}
