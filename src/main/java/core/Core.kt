package core

typealias KeyValuePair<A, B> = Pair<A, B>

typealias Triplet<A, B, C> = Triple<A, B, C>

object UnitResult {
    @JvmField
    val VALUE: Unit = Unit
}
