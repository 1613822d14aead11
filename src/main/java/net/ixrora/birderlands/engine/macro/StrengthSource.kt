/*
 * Sums each day's dayScore over the last windowDays days, today included.
 */
package net.ixrora.birderlands.engine.macro

/**
 * Anything that contributes to a strength meter. A source answers `dayScore`:
 * what one day's signal is worth on that source's scale.
 */
interface StrengthSource {
    val windowDays: Int
    fun dayScore(amount: Double): Double

    /** Strength over a sliding window ending today. byDay: dayIndex to amount. */
    fun strength(byDay: Map<Long, Double>, today: Long): Double {
        // With windowDays 7 and today 100, from is 94, so days 94 through 100 count.
        val from = today - windowDays + 1
        var total = 0.0
        // Days before from or after today are skipped.
        for ((d, a) in byDay) if (d in from..today) total += dayScore(a)
        return total
    }
}
