// Stand-in for an obfuscated BouncyCastle registrar: e holds the constraints that crypto services
// are checked against; none are set by default.
package org.bouncycastle.crypto

import java.util.concurrent.atomic.AtomicReference

object o_2 {
    @JvmField
    val e = AtomicReference<CryptoServicesConstraints?>()
}
