package state

interface Resettable {
    fun reset()
}
