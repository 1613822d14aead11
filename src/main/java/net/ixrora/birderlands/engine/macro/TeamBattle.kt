package net.ixrora.birderlands.engine.macro

/** A team battle in a cell at one level: the challenger, its start and its length in days. */
data class TeamBattle(
    val level: Rung, val cell: String,
    val challenger: String,
    val start: Long, val days: Int,
)
