package keys

import org.bouncycastle.crypto.CipherParameters

/** An X448 public key, the peer's u-coordinate (56 bytes), little-endian as RFC 7748 encodes it. */
class X448PublicParams(@JvmField val data: ByteArray) : CipherParameters
