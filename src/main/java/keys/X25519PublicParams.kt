package keys

import org.bouncycastle.crypto.CipherParameters

/** An X25519 public key, the peer's u-coordinate (32 bytes), little-endian as RFC 7748 encodes it. */
class X25519PublicParams(@JvmField val data: ByteArray) : CipherParameters
