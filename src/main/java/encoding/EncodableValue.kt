package encoding

/** A value that has an ASN.1 form. */
interface EncodableValue {
    fun toPrimitive(): Encodable
}
