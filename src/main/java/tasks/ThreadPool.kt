package tasks

import java.util.logging.Logger

object ThreadPool {
    // The task logger that SharedUtils.logTask writes to.
    @JvmField
    val logger: Logger = Logger.getLogger(ThreadPool::class.java.name)
}
