package net.ixrora.birderlands.engine.macro

/** One leaderboard line. */
data class Entry(val player: String, val points: Double, val why: String, val cell: String? = null)
