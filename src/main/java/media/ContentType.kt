package media

/** A media type such as "application/json; charset=utf-8". */
class ContentType(val type: String, val subtype: String, val parameters: Map<String, String> = emptyMap()) {
    /** True if this type fits [pattern]: "*" matches any type or subtype, and each pattern parameter must be present. */
    fun match(pattern: ContentType): Boolean =
        (pattern.type == "*" || pattern.type.equals(type, ignoreCase = true)) &&
            (pattern.subtype == "*" || pattern.subtype.equals(subtype, ignoreCase = true)) &&
            pattern.parameters.all { (name, value) -> parameters[name].equals(value, ignoreCase = true) }

    override fun toString(): String = "$type/$subtype" + parameters.entries.joinToString("") { "; ${it.key}=${it.value}" }
}
