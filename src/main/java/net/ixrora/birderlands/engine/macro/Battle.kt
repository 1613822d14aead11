/*
 * Records one contest over a cell: the challenger, the start, each side's burn, fortifier amounts
 * and the keeper's multiplier.
 */
package net.ixrora.birderlands.engine.macro

data class Battle(
    val cell: String,
    val challenger: String,
    val start: Long,
    val burnKeeper: Double = 0.0,
    val burnChallenger: Double = 0.0,
    val days: Int = 2,
    val long: Boolean = false,
    val answer: String? = null,
    val fortifiers: Map<String, Double> = emptyMap(),
    val keeperBoost: Double = 1.0,
)
