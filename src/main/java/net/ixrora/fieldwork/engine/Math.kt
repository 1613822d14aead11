/*
 * Floor division for Longs: -7 by 2 gives -4 where plain division gives -3.
 */
package net.ixrora.fieldwork.engine

/** Kotlin's `/` truncates toward zero; this gives a true floor. */
object Math {
    fun floorDiv(a: Long, b: Long): Long {
        val q = a / b
        return if (a % b != 0L && (a xor b) < 0) q - 1 else q
    }
}
