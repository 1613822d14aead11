/*
 * Group score totals; the per-birder average falls back to 0.0 when birders is zero.
 */
package net.ixrora.birderlands.engine

data class GroupScore(
    val id: String, val name: String, val level: Level, val total: Double,
    val birders: Int, val parent: String?,
) {
    val perBirder: Double get() = if (birders == 0) 0.0 else total / birders
}
