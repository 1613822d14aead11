package net.ixrora.birderlands.ui

import net.ixrora.birderlands.engine.macro.Pieces

// A named land: its pieces, its key, and an optional note when it is closed.
data class Land(val area: Pieces, val key: String, val closed: String? = null)
