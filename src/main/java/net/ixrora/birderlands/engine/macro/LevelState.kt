package net.ixrora.birderlands.engine.macro

/** Derived level state: held hexes, asks, battles and locks. */
data class LevelState(
    val held: Map<String, TeamHex> = emptyMap(),
    val asks: Map<String, TeamAsk> = emptyMap(),
    val battles: Map<String, TeamBattle> = emptyMap(),
    val locks: List<Lock> = emptyList(),
)
