package net.ixrora.birderlands.engine

/** An enacted story-Act placed in the world (a point in keeping). */
data class Deed(val player: String, val act: Act, val at: Long, val cell: String?, val amount: Double = 1.0)
