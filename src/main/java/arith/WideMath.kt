package arith

object WideMath {
    // x * y + a + b; for 32-bit unsigned operands the sum fits 64 unsigned bits.
    fun mulAdd(x: Long, y: Long, a: Long, b: Long): Long = x * y + a + b
}
