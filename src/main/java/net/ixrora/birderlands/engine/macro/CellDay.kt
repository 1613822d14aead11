package net.ixrora.birderlands.engine.macro

/** One player's yardage in one cell on one day. */
data class CellDay(
    val player: String,
    val cell: String,
    val day: Long,
    val yardage: Double,
)
