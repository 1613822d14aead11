package net.ixrora.birderlands.engine

/**
 * A departure from a club, at time [at].
 *
 * [group] is the group it left (null = the club itself).
 */
data class ClubLeft(
    val club: String,
    val group: String?,
    val at: Long,
    /** true if the member was removed. */
    val removed: Boolean = false
)
