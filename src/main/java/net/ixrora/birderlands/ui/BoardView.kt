package net.ixrora.birderlands.ui

import net.ixrora.birderlands.engine.Board

/*
  UI-shaped view of a board for the current player.
 */
class BoardView(
	val board: Board,
	val me: String,
	val known: Set<String>,
	val ranks: Map<String, Pair<Int, Int>>?,
	val asOf: Long?,
	val local: Boolean,
)
