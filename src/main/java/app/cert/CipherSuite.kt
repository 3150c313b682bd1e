package app.cert

/** A TLS cipher suite known by its Java name; [instances] is the registry shared by all lookups. */
class CipherSuite(@JvmField val javaName: String) {
    override fun toString(): String = javaName

    companion object {
        @JvmField
        val instances: MutableMap<String, CipherSuite> = HashMap()
    }
}
