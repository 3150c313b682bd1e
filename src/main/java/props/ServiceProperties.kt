package props

import org.bouncycastle.crypto.CryptoServiceProperties
import org.bouncycastle.crypto.CryptoServicePurpose

// A digest's properties for bcprov's CryptoServicesRegistrar: used as a PRF it offers prfBitsOfSecurity.
class ServiceProperties(
    private val bitsOfSecurity: Int,
    private val prfBitsOfSecurity: Int,
    private val algorithmName: String,
    private val purpose: CryptoServicePurpose
) : CryptoServiceProperties {
    override fun bitsOfSecurity(): Int = if (purpose == CryptoServicePurpose.PRF) prfBitsOfSecurity else bitsOfSecurity

    override fun getServiceName(): String = algorithmName

    override fun getPurpose(): CryptoServicePurpose = purpose

    override fun getParams(): Any? = null
}
