package state

/** State that PayloadHelper (kind 27) only keeps as its payload. */
open class StateHolder
