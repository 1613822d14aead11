package net.ixrora.birderlands.engine.macro

/**
 * One player's team memberships: [home] teams and [citizen] teams.
 */
data class Membership(
    val player: String,
    val home: List<Team>,
    val citizen: List<Team> = emptyList(),
) {
    /** Home and citizen teams together, without duplicate ids. */
    val teams: List<Team> get() = (home + citizen).distinctBy { it.id }
}
