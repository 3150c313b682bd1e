package app.sync2

/** What a loader produced while its owner held a permit. */
class GuardedResult(val value: Any?)
