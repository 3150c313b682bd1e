package keys

import org.bouncycastle.crypto.CipherParameters

/** An X448 private key (56 bytes), little-endian as RFC 7748 encodes it. */
class X448Params(@JvmField val data: ByteArray) : CipherParameters
