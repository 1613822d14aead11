package net.ixrora.birderlands.engine.macro

/** A standing ask in a cell at one level: the team, its voters and when it opened. */
data class TeamAsk(
    val level: Rung, val cell: String,
    val team: String,
    val voters: Set<String>, val opened: Long,
)
