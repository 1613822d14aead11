/*
 * Holds one cell's claim: its keeper, stake, wall amounts and timestamps, with -1 meaning unset
 * for the optional times. A patch is pending only while pendingUntil is positive, and walls is
 * simply palisade plus stone.
 */
package net.ixrora.birderlands.engine.macro

data class Patch(
    val cell: String,
    val keeper: String,
    val stake: Double,
    val visibility: Visibility,
    val since: Long,
    val settledFrom: Long,
    /** Multiplier on the base stake: 1.0 by default. */
    val value: Double = 1.0,
    /** -1 by default. */
    val bolsteredUntil: Long = -1L,
    val palisade: Double = 0.0,
    val stone: Double = 0.0,
    /** -1 by default. */
    val tended: Long = -1L,
    /** -1 by default. */
    val stoneDay: Long = -1L,
    /** Stone raised on [stoneDay]. */
    val stoneToday: Double = 0.0,
    /** When > 0 the patch is pending until that instant; 0 is an ordinary, settled patch. */
    val pendingUntil: Long = 0L
) {
    val pending: Boolean get() = pendingUntil > 0

    /** Palisade plus stone. */
    val walls: Double get() = palisade + stone
}
