/*
 * Turns battery drain rates into percent-of-battery costs and refines the rate from measured runs.
 * pctFor scales pctPerHour by hours, and both return 0 when the capacity is 0 or less. capacityMah
 * scales the charge counter up to 100%: 2,000,000 µAh at 50% gives 4000 mAh. blend returns the new
 * rate without storing it, so callers keep it between runs.
 */
package net.ixrora.birderlands.engine

/**
 * Battery as the cost of hone: a drain rate (mAh per hour) read as a
 * percentage of the phone's battery.
 *
 * The rate starts from a seeded per-profile DEFAULT_MAH and is then folded
 * together with measured runs by a rolling blend.
 */
object BatteryCost {
    /** The seeded drain rate per feed profile, in mAh per hour, until the
     *  device measures its own. */
    val DEFAULT_MAH: Map<String, Double> = mapOf(
        "listen_now" to 60.0,
        "walk" to 120.0,
        "night_battery" to 12.0,
        "passive" to 6.0
    )

    /** Percent per hour out of a battery of [capacityMah].
     *  0 when the capacity is unknown. */
    fun pctPerHour(mahPerHour: Double, capacityMah: Double): Double =
        if (capacityMah <= 0.0) 0.0 else mahPerHour * 100.0 / capacityMah

    /** A cost total in percent: [hours] hours at [mahPerHour] on a
     *  [capacityMah] battery. */
    fun pctFor(mahPerHour: Double, hours: Double, capacityMah: Double): Double =
        pctPerHour(mahPerHour, capacityMah) * hours

    /**
     * Fold one measured run into the rolling base rate. A run that ran
     * too short to measure, or drew nothing, returns [old] unchanged.
     */
    fun blend(old: Double?, runMah: Double, runMs: Long): Double? =
        when {
            // A run under 15 minutes, or one that drew nothing, returns old as it is, so a null
            // old stays null.
            runMs < MIN_RUN_MS || runMah <= 0.0 -> old
            // runMah × 3,600,000 / runMs gives mAh per hour, so 30 mAh over 30 minutes is 60. The
            // blend then weights the old rate two thirds and the new run one third: old 60 and run
            // 120 gives 80.
            old == null -> runMah * 3_600_000.0 / runMs              // a first reading
            else -> old * 2 / 3 + runMah * 3_600_000.0 / runMs / 3   // the rolling blend
        }

    /** The capacity estimate a charge-counter + the matching level implies.
     *  0 = unknown: charge-counter absent or no level. The counter is in
     *  microamp-hours. */
    fun capacityMah(chargeCounterUah: Long, levelPct: Int): Double =
        if (chargeCounterUah <= 0 || levelPct <= 0) 0.0
        else chargeCounterUah / 1000.0 * 100 / levelPct

    /** A run shorter than this (15min) is not blended in. */
    const val MIN_RUN_MS = 15 * 60 * 1000L
}
