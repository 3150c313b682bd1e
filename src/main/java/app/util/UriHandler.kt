package app.util

// The type SharedUtils implements; it declares no members of its own.
interface UriHandler
