// Stand-in name for bcprov's CryptoServicePurpose, which it is.
package org.bouncycastle.crypto

typealias j_2 = CryptoServicePurpose
