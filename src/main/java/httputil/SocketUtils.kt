package httputil

object SocketUtils {
    /** Parses a delta-seconds value: too large gives Int.MAX_VALUE, negative gives 0, null or not a number gives [defaultValue]. */
    @JvmStatic
    fun parseDeltaSeconds(value: String?, defaultValue: Int): Int =
        value?.toBigIntegerOrNull()?.coerceIn(0.toBigInteger(), Int.MAX_VALUE.toBigInteger())?.toInt() ?: defaultValue
}
