package messages

/** The status lines shown on the pairing screen; isError marks the current text as a failure. */
class MessageLog {
    @JvmField
    val messages: MutableList<String> = ArrayList()

    @JvmField
    var isError: Boolean = false

    @Synchronized
    fun addMessage(message: String) {
        messages.add(message)
    }
}
