package loader

import app.sync2.Owner

/** Does the blocking work for [owner] and returns its result. */
fun interface Loader {
    operator fun invoke(owner: Owner): Any?
}
