package tasks

/** A request that a [RequestResolver] may answer. */
interface Request
