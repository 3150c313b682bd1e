package support

/** Tells PayloadHelper's (kind, marker) constructor apart; the helper keeps no payload. */
open class Marker
