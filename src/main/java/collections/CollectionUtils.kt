package collections

object CollectionUtils {
    // A collection's size, or the default for an iterable of unknown size.
    fun sizeOrDefault(iterable: Iterable<*>, default: Int): Int = if (iterable is Collection<*>) iterable.size else default
}
