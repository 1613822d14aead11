/*
 * Holds the field hunt's fixed points and time spans, and maps a millisecond timestamp to its
 * local day.
 */
package net.ixrora.fieldwork.engine

import net.ixrora.birderlands.engine.macro.Patches

/** The scoring constants of the field hunt. */
object FieldRules {
    const val DAY_MS = 86_400_000L
    /**
     * 600 000 ms, ten minutes.
     */
    const val REPEAT_MS = 600_000L
    const val BASE = 5
    const val FRESH_TODAY = 10
    const val FRESH_EVER = 25
    const val RARE = 10
    const val CROWD_TIMES = 3
    const val COMPLETE = 50

    const val GROUND_PER_SENSOR = 25.0

    /** The local day a reading falls on. */
    fun day(atMs: Long): Long = Patches.localDay(Math.floorDiv(atMs, 1000L))
}
