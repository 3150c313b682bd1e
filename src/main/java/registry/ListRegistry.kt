package registry

import java.util.concurrent.ConcurrentHashMap
import jobs.JobNode

/** The job list heads, by the definition they belong to. */
class ListRegistry {
    @JvmField
    val heads = ConcurrentHashMap<Any, JobNode>()

    fun find(definition: Any): JobNode? = heads[definition]
}
