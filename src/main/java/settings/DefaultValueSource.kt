package settings

/** Supplies the default value of a setting, or null for none. */
interface DefaultValueSource {
    fun getDefaultValue(key: String?, value: String?): String?
}
