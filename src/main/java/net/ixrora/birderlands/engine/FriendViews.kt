/*
 * Builds what a viewer may see of one friend. The book's closeness gates each location field, and
 * scoring only the friend's delayed deeds gives the total and home areas. Returns null when the
 * book gives no closeness.
 */
package net.ixrora.birderlands.engine

object FriendViews {

    fun of(
        book: FriendBook,
        viewer: String,
        friend: String,
        deeds: List<Deed>,
        where: (String) -> Rollup,
        now: Long,
        ages: (String) -> AgeBand = { AgeBand.UNKNOWN },
        homeOf: (String) -> String? = { null },
        liveOf: (String) -> String? = { null },
        r: KitNumbers = KitRules(),
        recentOf: ((String) -> String?)? = null,
    ): FriendView? {
        // Null closeness means the two are not friends, so nothing is shown.
        val closeness = book.closeness(viewer, friend, ages) ?: return null
        val mine = deeds.filter { it.player == friend }
        // Friends only see deeds older than the friend delay
        val still = mine.filter { it.at <= now - r.friendDelayHours * 3_600_000L }
        // Only the friend's deeds remain, so the first player is the friend, or null when no deed
        // is old enough.
        val person = Scores.board(still, where, r).players.firstOrNull()
        val liveUntil = book.liveUntil(viewer, friend, now, ages)
        // A supplied recentOf wins; otherwise the latest deed with a cell that is past the shorter
        // close-friend delay is used, e.g. 30 minutes is 1,800,000 ms.
        val recent = if (closeness >= Closeness.RECENT_HEX) {
            if (recentOf != null) {
                recentOf(friend)
            } else {
                mine.filter { it.cell != null && it.at <= now - r.closeFriendDelayMinutes * 60_000L }
                    .maxByOrNull { it.at }?.cell
            }
        } else null
        return FriendView(
            player = friend,
            total = person?.total ?: 0.0,
            newBirds = still.count { it.act.first },
            city = person?.home?.get(Level.CITY),
            neighborhood = if (closeness >= Closeness.NEIGHBORHOOD) person?.home?.get(Level.NEIGHBORHOOD) else null,
            recentHex = recent,
            homeHex = if (closeness >= Closeness.HOME_HEX) homeOf(friend) else null,
            liveHex = if (liveUntil != null) liveOf(friend) else null,
            liveUntil = liveUntil,
        )
    }
}
