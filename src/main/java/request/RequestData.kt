package request

/** A request's settings: its URL and the read timeout of the client that runs it. */
class RequestData(
    val url: String,
    val readTimeoutMillis: Long = 10_000,
)
