package connection

import concurrent.TaskRunner
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit

/** Pooled connections kept for reuse; the pool's cleanup work is queued on [cleanupQueue]. */
class ConnectionPool(taskRunner: TaskRunner, @JvmField val timeUnit: TimeUnit) {
    @JvmField
    val connections = ConcurrentLinkedQueue<PooledConnection>()

    @JvmField
    val cleanupQueue = taskRunner.newQueue()
}
