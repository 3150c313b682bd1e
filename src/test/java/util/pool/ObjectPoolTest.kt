/*
 * Checks ObjectPool's last-in-first-out reuse, its capacity limit and the double-release check of
 * mode 1.
 */
package util.pool

import org.junit.Assert.*
import org.junit.Test

class ObjectPoolTest {
    @Test
    fun acquiresLastReleasedAndRefusesWhenFull() {
        // Modes 0 and 1 behave alike here: release returns false once two items are held, and
        // acquire returns null when the pool is empty.
        for (mode in 0..1) {
            val pool = ObjectPool<String>(2, mode)
            assertNull(pool.acquire())
            assertTrue(pool.release("a") && pool.release("b"))
            assertFalse(pool.release("c"))
            assertEquals(listOf("b", "a", null), List(3) { pool.acquire() })
        }
    }

    @Test
    fun checkedModeRefusesSecondReleaseOfSameObject() {
        val item = mutableListOf(1)
        val pool = ObjectPool<Any>(4, 1)
        pool.release(item)
        // An equal but distinct list is accepted, so the check compares identity rather than
        // equals.
        assertTrue(pool.release(mutableListOf(1)))
        assertThrows(IllegalStateException::class.java) { pool.release(item) }
        val unchecked = ObjectPool<Any>(4, 0)
        assertTrue(unchecked.release(item) && unchecked.release(item))
    }
}
