/*
 * Snapshot of a friend's score and new-bird count, with finer location fields null unless
 * closeness or live sharing allows.
 */
package net.ixrora.birderlands.engine

data class FriendView(
    val player: String,
    val total: Double,
    val newBirds: Int,
    val city: String?,
    val neighborhood: String? = null,
    val recentHex: String? = null,
    val homeHex: String? = null,
    val liveHex: String? = null,
    val liveUntil: Long? = null,
)
