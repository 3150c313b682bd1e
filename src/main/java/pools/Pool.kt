package pools

/** A pool of reusable objects: androidx.core's Pools.Pool. */
typealias Pool<T> = androidx.core.util.Pools.Pool<T>
