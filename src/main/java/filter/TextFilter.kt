package filter

/** A filter matching values that the regular expression [pattern] matches as a whole. */
class TextFilter(@JvmField val pattern: String)
