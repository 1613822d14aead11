package net.ixrora.birderlands.engine

/** Recruiting bounty. */
data class Downline(
    /** The bounty goes to the invitee's town when they have one. */
    val toInviteeTown: Boolean = true,
    /** Where it lands if the invitee has no town yet. */
    val fallback: String = "morgan",
) {
    /** Where a recruit's bounty lands: their town, or the fallback if they have none. */
    fun beneficiary(invitee: Member): String =
        if (toInviteeTown && !invitee.town.isNullOrBlank()) "town:${invitee.town}" else fallback
}
