package encoding

import app.telemetry.PayloadHelper
import java.io.OutputStream

/** A sub-stream writer over the same output; it is its own stream writer. */
class StreamWriter(out: OutputStream) : PayloadHelper(26, out) {
    override fun createStreamWriter(): StreamWriter = this
}
