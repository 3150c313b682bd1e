package tasks

// A named unit of work, as SharedUtils.logTask names it in the log.
open class Task(val name: String)
