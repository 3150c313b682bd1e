package app.cert

// A tag carrying one number (SharedUtils.MARKER is Marker(12)).
class Marker(val value: Int)
