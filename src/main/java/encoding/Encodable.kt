package encoding

import app.telemetry.PayloadHelper
import java.io.IOException

/** An ASN.1 value that writes its encoding, with its tag byte when [withTag] is set. */
interface Encodable {
    @Throws(IOException::class)
    fun encode(out: PayloadHelper, withTag: Boolean)
}
