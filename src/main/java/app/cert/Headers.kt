package app.cert

/** HTTP headers as one array of names and values, interleaved: name 0, value 0, name 1, value 1, ... */
class Headers(@JvmField val namesAndValues: Array<String>) {
    fun name(index: Int): String = namesAndValues[index * 2]

    fun value(index: Int): String = namesAndValues[index * 2 + 1]
}
