package app.sync2

import java.io.IOException
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Semaphore
import loader.Loader
import org.junit.Assert.*
import org.junit.Test
import scope.Scope

class SemaphoreGuardTest {
    private val scope = object : Scope {}
    private val semaphore = Semaphore(1)

    @Test
    fun runsLoaderWithPermitHeld() = runBlocking {
        val result = GuardedResult("done")
        var permits = -1
        val guard = SemaphoreGuard(scope, Loader { owner ->
            assertTrue(owner is SemaphoreGuard)
            permits = semaphore.availablePermits
            result
        }, semaphore)
        assertSame(result, guard.runWithPermit())
        assertEquals(0, permits)
        assertEquals(1, semaphore.availablePermits)
    }

    @Test
    fun releasesPermitWhenLoaderThrows() = runBlocking {
        val failing = SemaphoreGuard(scope, Loader { throw IOException("broken") }, semaphore)
        assertTrue(runCatching { failing.runWithPermit() }.exceptionOrNull() is IOException)
        val wrongType = SemaphoreGuard(scope, Loader { "not a result" }, semaphore)
        assertTrue(runCatching { wrongType.runWithPermit() }.exceptionOrNull() is ClassCastException)
        assertEquals(1, semaphore.availablePermits)
    }
}
