// Stand-in for an obfuscated BouncyCastle name: bcprov's CryptoServicePurpose.
package org.bouncycastle.crypto

typealias j_2 = CryptoServicePurpose
