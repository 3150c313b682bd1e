package app.receiver

import java.util.regex.Pattern

/** Compiled patterns by their text, filled by PayloadHelper.getCachedPattern. */
class PatternCache {
    @JvmField
    val entries = LinkedHashMap<String, Pattern>()
}
