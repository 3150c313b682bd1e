// Stand-in name for bcprov's Digest, which it is.
package org.bouncycastle.crypto

typealias u_2 = Digest
