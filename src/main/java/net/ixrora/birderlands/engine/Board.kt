package net.ixrora.birderlands.engine

/** The board: player scores, and group scores per level. */
data class Board(
    val players: List<PlayerScore>,
    val groups: Map<Level, List<GroupScore>>
)
