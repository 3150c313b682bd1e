/*
 * Exercises NetworkHelpers under Robolectric across several areas: Cache-Control parsing, a
 * cipher-suite registry, binding values into SQLite statements and restoring a saved-state handle
 * from Bundles. It also covers signature and JSON content-type matching and lookups over b6_2
 * message subclasses.
 */
package net.jalvovia

import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import app.cert.Delegate
import app.cert.Headers
import com.google.android.gms.internal.measurement.b6_2
import kotlinx.coroutines.runBlocking
import media.ContentType
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sqlite.SqliteProgram

/**
 * Has a no-argument constructor, so b6_2.d can build its default instance by reflection.
 * NoDefaultMessage lacks one, so that step throws for it.
 */
class TestMessage : b6_2()
class NoDefaultMessage(val x: Int) : b6_2()

@RunWith(RobolectricTestRunner::class)
class NetworkHelpersTest {
    /**
     * One shared instance, so its cipher-suite registry keeps entries across tests.
     */
    private val h = NetworkHelpers.INSTANCE

    @Test
    fun parseCacheControlReadsDirectives() {
        // The quoted ext value hides a comma and no-store, so noStore stays false. The quoted
        // max-age reads as 30, while bare MAX-STALE and the overflowing min-fresh both give
        // Int.MAX_VALUE. The negative s-maxage gives 0, and a semicolon also separates directives.
        val value = "no-cache, ext=\"a,no-store\", max-age=\"30\", MAX-STALE, s-maxage=-4; min-fresh=99999999999"
        // Only Cache-Control headers count, so public under Other leaves isPublic false. With a
        // single such header, its raw value is kept.
        val c = NetworkHelpers.parseCacheControl(Headers(arrayOf("Other", "public", "cache-control", value)))
        assertTrue(c.noCache)
        assertFalse(c.noStore || c.isPublic)
        assertEquals(listOf(30, 0, Int.MAX_VALUE, Int.MAX_VALUE), listOf(c.maxAgeSeconds, c.sMaxAgeSeconds, c.maxStaleSeconds, c.minFreshSeconds))
        assertEquals(value, c.headerValue)
        val p = NetworkHelpers.parseCacheControl(Headers(arrayOf("Cache-Control", "public, max-age=x", "Pragma", "no-store")))
        assertTrue(p.isPublic && p.noStore)
        assertEquals(-1, p.maxAgeSeconds)
        assertNull(p.headerValue)
        val two = NetworkHelpers.parseCacheControl(Headers(arrayOf("Cache-Control", "immutable", "Cache-Control", "only-if-cached")))
        assertTrue(two.immutable && two.onlyIfCached)
        assertNull(two.headerValue)
        assertEquals(30, NetworkHelpers.parseCacheControl(Headers(arrayOf("Cache-Control", "max-age=\"30"))).maxAgeSeconds)
    }

    @Test
    fun cipherSuitesShareOneRegistryAcrossPrefixes() {
        // A suite registered under SSL_ is found under TLS_, and the reverse holds too. An unknown
        // name is created on first lookup, and the same object comes back after that.
        val ssl = NetworkHelpers.registerCipherSuite(h, "SSL_RSA_WITH_NULL_MD5")
        assertSame(ssl, h.getCipherSuite("TLS_RSA_WITH_NULL_MD5"))
        val tls = NetworkHelpers.registerCipherSuite(h, "TLS_AES_128_GCM_SHA256")
        assertSame(tls, h.getCipherSuite("SSL_AES_128_GCM_SHA256"))
        val fresh = h.getCipherSuite("TLS_TEST_ONLY")
        assertEquals("TLS_TEST_ONLY", fresh.javaName)
        assertSame(fresh, h.getCipherSuite("TLS_TEST_ONLY"))
    }

    @Test
    fun bindArgsBindsEachTypeIntoSqlite() {
        // The columns have no declared type, and the query binds equivalent values of other types,
        // such as Double for Float, Int for Long and 1 for true. The count is 1 only if each
        // inserted value was bound as expected, and a plain Any is rejected.
        val db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE t(a, b, c, d, e, f, g, h, i, j)")
        val insert = db.compileStatement("INSERT INTO t VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")
        NetworkHelpers.bindArgs(SqliteProgram(insert), arrayOf(null, byteArrayOf(1, 2), 1.5f, 2.5, 3L, 4, 5.toShort(), 6.toByte(), "s", true))
        insert.executeInsert()
        val query = db.compileStatement("SELECT count(*) FROM t WHERE a IS NULL AND b = ? AND c = ? AND d = ? AND e = ? AND f = ? AND g = ? AND h = ? AND i = ? AND j = ?")
        NetworkHelpers.bindArgs(SqliteProgram(query), arrayOf(byteArrayOf(1, 2), 1.5, 2.5, 3, 4L, 5, 6, "s", 1))
        assertEquals(1L, query.simpleQueryForLong())
        assertThrows(IllegalArgumentException::class.java) { NetworkHelpers.bindArgs(SqliteProgram(query), arrayOf(Any())) }
        db.close()
    }

    @Test
    fun createHandleFromRestoredStateDefaultsOrNothing() {
        // Saved state holds parallel keys and values lists and wins over defaults. Defaults apply
        // when the saved state is null, and lists of different length throw.
        val restored = Bundle().apply {
            putStringArrayList("keys", arrayListOf("a", "b"))
            putStringArrayList("values", arrayListOf("x", "y"))
        }
        val defaults = Bundle().apply { putString("a", "default") }
        val handle = NetworkHelpers.createHandle(restored, defaults)
        assertEquals(setOf("a", "b"), handle.keys())
        assertEquals("x", handle.get<String>("a"))
        assertEquals("default", NetworkHelpers.createHandle(null, defaults).get<String>("a"))
        assertTrue(NetworkHelpers.createHandle(null, null).keys().isEmpty())
        restored.putStringArrayList("values", arrayListOf("x"))
        assertThrows(IllegalStateException::class.java) { NetworkHelpers.createHandle(restored, null) }
    }

    @Test
    fun matchesSignatureAndJsonTypes() {
        // Spaces and one pair of parentheses that wrap the whole signature are ignored.
        // Parentheses that close early or do not balance make the match fail.
        assertTrue(NetworkHelpers.matchesSignature("( a b )", "a b"))
        assertTrue(NetworkHelpers.matchesSignature("((a))", "(a)"))
        assertFalse(NetworkHelpers.matchesSignature("((a))", "a"))
        assertFalse(NetworkHelpers.matchesSignature("(a)(b)", "a)(b"))
        assertFalse(NetworkHelpers.matchesSignature("((a)", "(a"))
        val utf8 = mapOf("charset" to "utf-8")
        // application/json and application subtypes ending in +json match, with or without
        // parameters. A text subtype and application/xml do not.
        assertTrue(h.isJsonType(ContentType("application", "json", utf8)))
        assertTrue(h.isJsonType(ContentType("application", "ld+json", utf8)))
        assertFalse(h.isJsonType(ContentType("text", "x+json")))
        assertFalse(h.isJsonType(ContentType("application", "xml")))
    }

    @Test
    fun messageInfoBundlesDelegatesAndDefaults() {
        assertTrue(h.b(TestMessage::class.java).defaultInstance is TestMessage)
        assertTrue(h.d(TestMessage::class.java))
        assertFalse(h.d(String::class.java))
        assertThrows(IllegalArgumentException::class.java) { h.b(String::class.java) }
        val e = assertThrows(RuntimeException::class.java) { h.b(NoDefaultMessage::class.java) }
        assertTrue(e.message!!.startsWith("Unable to get message info"))
        val bundle = Bundle().apply { putString("k", "v") }
        // The bundle comes back unchanged until it carries a google.messenger entry, after which
        // the result is null.
        assertSame(bundle, runBlocking { h.fromMessengerBundle(bundle).await() })
        bundle.putString("google.messenger", "m")
        assertNull(runBlocking { h.fromMessengerBundle(bundle).await() })
        val delegate = object : Delegate {}
        assertSame(delegate, h.toDelegate(delegate))
        // An argument that is not a Delegate throws ClassCastException.
        assertThrows(ClassCastException::class.java) { h.toDelegate("x") }
        assertNull(h.getDefaultValue("k", "v"))
    }
}
