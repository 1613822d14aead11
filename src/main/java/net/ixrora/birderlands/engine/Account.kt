package net.ixrora.birderlands.engine

/**
 * An account: its id, its `referrer` (null for a root), and whether it
 * has the full hone.
 */
data class Account(
    val id: String,
    val referrer: String?,
    val hasFullHone: Boolean
)
