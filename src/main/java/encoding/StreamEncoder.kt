package encoding

import app.telemetry.PayloadHelper
import java.io.OutputStream

/** A sub-stream encoder over the same output; it is its own stream encoder. */
class StreamEncoder(out: OutputStream) : PayloadHelper(26, out) {
    override fun createStreamEncoder(): StreamEncoder = this
}
