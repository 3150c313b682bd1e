package buffer

/** A buffer that PayloadHelper (kind 24) only keeps as its payload. */
open class ChunkBuffer
