package encoding

import app.telemetry.PayloadHelper

/** An ASN.1 OCTET STRING (tag 4) holding [bytes]. */
class OctetString(@JvmField val bytes: ByteArray) : Encodable, EncodableValue {
    override fun encode(out: PayloadHelper, withTag: Boolean) = out.writeByteArray(4, withTag, bytes)

    override fun toPrimitive(): Encodable = this
}
