// Stand-in for an obfuscated appcompat class that PayloadHelper only keeps as its payload (kind 11).
package androidx.appcompat.widget

open class e3_2
