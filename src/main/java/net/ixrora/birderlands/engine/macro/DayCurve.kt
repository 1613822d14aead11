/*
 * Scores a day's amount: a jump to presence, then a rise that levels off toward presence plus
 * scale.
 */
package net.ixrora.birderlands.engine.macro

import kotlin.math.exp

data class DayCurve(
    val presence: Double = 20.0,
    val scale: Double = 80.0,
    val k: Double = 150.0,
    override val windowDays: Int = 14,
) : StrengthSource {
    /**
     * With the defaults, 150 gives 20 + 80·(1−e⁻¹) ≈ 70.6; zero or negative gives 0.
     */
    override fun dayScore(amount: Double) = if (amount <= 0) 0.0 else presence + scale * (1 - exp(-amount / k))
}
