package crashlytics

/** Writes [text], logged [elapsed] ms after the session started, to the session's log. */
class SessionTask(
    private val controller: SessionController,
    private val elapsed: Long,
    private val text: String
) : Runnable {
    override fun run() {
        controller.log.add("$elapsed $text")
    }
}
