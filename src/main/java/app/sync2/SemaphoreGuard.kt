package app.sync2

import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import loader.Loader
import scope.Scope

class SemaphoreGuard(
    val scope: Scope,
    val loader: Loader,
    val semaphore: Semaphore,
) : Owner {
    override suspend fun runWithPermit(): GuardedResult {
        // Holds a permit for the whole blocking load, which runs interruptibly.
        return semaphore.withPermit {
            runInterruptible {
                // A non-GuardedResult return throws ClassCastException, and withPermit releases
                // the permit on that and on cancellation.
                loader.invoke(this@SemaphoreGuard) as GuardedResult
            }
        }
    }
}
