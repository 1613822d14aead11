/*
 * Extensions give kotlinx Instant and kotlin.time Duration java.time-style names, and fixed
 * formats a double without a locale.
 */
package net.ixrora.birderlands.engine

import kotlin.math.PI
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.datetime.Instant

/**
 * Instant comparisons and helpers in the shape of the Java time API, plus a
 * plain numeric formatter.
 */

// ---------- Instant comparisons (Java parity) ----------

inline fun Instant.isBefore(o: Instant): Boolean = compareTo(o) < 0
/**
 * Both comparisons are strict, so equal instants are neither before nor after.
 */
inline fun Instant.isAfter(o: Instant): Boolean = compareTo(o) > 0
/**
 * Shifts by whole seconds; negative s moves the other way.
 */
inline fun Instant.plusSeconds(s: Long): Instant = plus(s.seconds)
inline fun Instant.minusSeconds(s: Long): Instant = minus(s.seconds)
/** Java `Instant.getEpochSecond()` / the plain epoch seconds. */
inline val Instant.epochSecond: Long get() = epochSeconds

// ---------- Duration parity ----------

inline fun Duration.toMinutes(): Long = inWholeMinutes
/**
 * Whole units only; any remainder is dropped.
 */
inline fun Duration.toHours(): Long = inWholeHours
inline fun Duration.toDays(): Long = inWholeDays

/**
 * Formats [x] with [decimals] fraction digits. The scaled value is rounded to
 * the nearest integer with ties to even.
 */
fun fixed(x: Double, decimals: Int): String {
    // scale becomes 10^decimals, which is 1 when decimals is 0.
    var scale = 1L
    repeat(decimals) { scale *= 10 }
    // Rounds the magnitude so the sign is handled separately; 2.5 with 0 decimals gives 2.
    val unscaled = kotlin.math.round(kotlin.math.abs(x) * scale).toLong()  // round = half-even
    val whole = unscaled / scale
    // Left-padding keeps leading fraction zeros: 2.0625 with 2 decimals gives 206, which prints as
    // "2.06".
    val frac = (unscaled % scale).toString().padStart(decimals, '0')
    // For example, -0.004 with 2 decimals prints "0.00", not "-0.00".
    val sign = if (x < 0.0 && unscaled != 0L) "-" else ""  // no sign when the value rounds to zero
    return if (decimals == 0) "$sign$whole" else "$sign$whole.$frac"
}

// Degrees to radians.
inline fun toRadians(deg: Double): Double = deg * PI / 180.0
