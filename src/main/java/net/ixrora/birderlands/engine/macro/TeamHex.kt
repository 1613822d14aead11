package net.ixrora.birderlands.engine.macro

/** A cell held by a team at one level, and since when. */
data class TeamHex(val level: Rung, val cell: String, val team: String, val since: Long)
