package tasks

/** Answers a [Request], or returns null when it has no answer. */
interface RequestResolver {
    fun resolveRequest(request: Request): Any?
}
