package net.ixrora.birderlands.engine.macro

/** A lock on a cell held by a player until a given time. */
data class Lock(val cell: String, val player: String, val until: Long)
