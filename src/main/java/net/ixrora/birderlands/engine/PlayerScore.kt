package net.ixrora.birderlands.engine

data class PlayerScore(
    val player: String,
    val total: Double,
    val byPillar: Map<Pillar, Double>,
    val home: Rollup?,
)
