/*
 * Holds one seat as a club, its kind and an optional group; data-class equality compares all three
 * fields.
 */
package net.ixrora.birderlands.engine

data class ClubSeat(
    val club: String,
    val kind: ClubKind,
    /** Optional group; may be null. */
    val group: String?,
)
