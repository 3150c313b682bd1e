package app.cert

/** A callback slot identified by its [index]. */
class IndexedCallback(@JvmField val index: Int)
