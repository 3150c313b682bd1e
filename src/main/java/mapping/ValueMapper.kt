package mapping

interface ValueMapper {
    fun toDelegate(o: Any?): Any?
}
