package app.cert

/** A value that a ValueMapper hands on unchanged. */
interface Delegate
