package keys

import org.bouncycastle.crypto.CipherParameters

/** An X25519 private key (32 bytes), little-endian as RFC 7748 encodes it. */
class X25519Params(@JvmField val data: ByteArray) : CipherParameters
