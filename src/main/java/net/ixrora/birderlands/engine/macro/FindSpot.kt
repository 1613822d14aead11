package net.ixrora.birderlands.engine.macro

/**
 * A real spot a species is reported at: the place, its H3 cell and pin, its
 * distance, how fresh the report is, and how many calls back it.
 */
data class FindSpot(
    val latin: String,
    val place: String,   // a real place name
    val kind: String,    // habitat label
    val cell: String,    // H3 cell
    val pin: LL,
    val km: Double,      // distance in km
    val minutesAgo: Long,
    val calls: Int,
)
