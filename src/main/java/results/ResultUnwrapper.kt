package results

object ResultUnwrapper {
    fun failure(exception: Throwable): Result<Any?> = Result.failure(exception)
}
