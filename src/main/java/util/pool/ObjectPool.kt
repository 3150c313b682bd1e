/*
 * Keeps up to maxPoolSize released objects in a fixed array that works as a stack, so acquire
 * returns the most recently released one, or null when the pool is empty. count is the number of
 * filled slots, and slots at or above count are kept null. Mode 0 stores an object without any
 * check.
 */
package util.pool

import pools.Pool

class ObjectPool<T: Any>(maxPoolSize: Int, val mode: Int): Pool<T> {
    init {
        require(maxPoolSize> 0) {"The max pool size must be > 0"}
    }
    val items: Array<Any?> = arrayOfNulls(maxPoolSize)
    var count: Int = 0
    override fun release(instance: T): Boolean {
        val d = items
        when(mode) {
            // A full pool rejects the instance and returns false.
            0 -> if (count < d.size) {
                d[count] = instance
                count++
                return true
            } else return false
            else -> {
                var alreadyPooled: Boolean = false
                var i: Int=0
                // Any mode other than 0 scans the pooled items by reference and throws
                // IllegalStateException when the same instance is released twice.
                while (i < count) {
                    if (d[i] === instance) {
                        alreadyPooled = true
                        break
                    }
                    i++
                }
                check(!alreadyPooled) { "Already in the pool!" }
                if (count < d.size) {
                    d[count] = instance
                    count++
                    return true
                } else return false
            }
        }
    }
    override fun acquire(): T? {
        val d = items
        var o: T? = null
        when(mode) {
            0 -> {
                if (count > 0) {
                    val last = --count
                    o = d[last] as T
                    // Clearing the slot drops the pool's reference to the object that is handed
                    // out.
                    d[last] = null
                }
                return o
            }
            else -> if (count > 0) {
                val last = --count
                o = d[last] as T
                d[last] = null
            }
        }
        return o
    }
}
