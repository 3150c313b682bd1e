package lists

/** A node of a circular list; a lone node links to itself. */
open class ListNode {
    @JvmField
    var link: ListNode = this

    fun next(): Any = link

    fun nextNode(): ListNode = link
}
