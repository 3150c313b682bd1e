// Stand-in for an obfuscated BouncyCastle name: the key parameters, bcprov's CipherParameters.
package org.bouncycastle.crypto

typealias h_2 = CipherParameters
