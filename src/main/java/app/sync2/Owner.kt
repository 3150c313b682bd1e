package app.sync2

/** Runs its loader while holding a permit. */
interface Owner {
    suspend fun runWithPermit(): GuardedResult
}
