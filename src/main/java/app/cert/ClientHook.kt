package app.cert

/** Marks an object that the client hands its helpers to. */
interface ClientHook
