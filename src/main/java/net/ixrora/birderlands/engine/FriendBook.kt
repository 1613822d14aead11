/*
 * Tracks friendships as a list of ask edges plus two directional grant maps keyed by (granter,
 * viewer). An ask becomes FRIENDS through accept or a mutual ask, and remove drops the edge and
 * both directions of grants. Reads recheck friendship and the ages callback, so a stored grant can
 * stop counting without being deleted.
 */
package net.ixrora.birderlands.engine

/**
 * The given list is kept and mutated in place; all exposes that same list read-only.
 */
class FriendBook(private val links: MutableList<Friendship> = mutableListOf()) {
    val all: List<Friendship> get() = links

    /** The grants, by pair. A mutual friendship can carry two independent grants —
     *  one each direction — so both must survive the restart. */
    private val close = mutableMapOf<Pair<String, String>, Closeness>()
    /**
     * Maps (sharer, viewer) to an expiry moment in now's units; the 60_000 factor in shareLive
     * treats those as milliseconds.
     */
    private val live = mutableMapOf<Pair<String, String>, Long>()
    fun closenessGrants(): Map<Pair<String, String>, Closeness> = close.toMap()
    fun liveGrants(): Map<Pair<String, String>, Long> = live.toMap()
    fun restore(closeness: Map<Pair<String, String>, Closeness>,
                liveUntil: Map<Pair<String, String>, Long>) {
        // Clearing first makes restore replace the grants, never merge with stale ones.
        close.clear(); close.putAll(closeness)
        live.clear(); live.putAll(liveUntil)
    }

    /** Both adults. False when either is a minor or unknown. */
    private fun adults(a: String, b: String, ages: (String) -> AgeBand?): Boolean =
        ages(a) == AgeBand.ADULT && ages(b) == AgeBand.ADULT

    /** Only friends may set a closeness; widening past the city needs two adults. */
    fun setCloseness(me: String, friend: String, level: Closeness,
                     ages: (String) -> AgeBand?): Boolean {
        if (!friends(me, friend)) return false
        if (level > Closeness.CITY && !adults(me, friend, ages)) return false
        // CITY is the default that closeness() returns when no entry exists, so setting it just
        // deletes the entry.
        if (level == Closeness.CITY) close.remove(me to friend)
        else close[me to friend] = level
        return true
    }

    /** What tier `friend` grants `viewer`. Default City; nothing without a
     *  friendship; a wider grant counts only while both are adults. */
    fun closeness(viewer: String, friend: String, ages: (String) -> AgeBand?): Closeness? {
        if (!friends(viewer, friend)) return null
        // Looked up as friend to viewer, matching the key setCloseness writes as me to friend, so
        // each side's grant is read independently.
        val granted = close[friend to viewer] ?: Closeness.CITY
        // A wider grant saved while both were adults falls back to CITY once either is not ADULT,
        // but stays stored.
        return if (granted > Closeness.CITY && !adults(viewer, friend, ages)) Closeness.CITY
        else granted
    }

    /** Share live with a friend for one of the allowed minute counts. Adults only, both ends. */
    fun shareLive(me: String, friend: String, minutes: Int, now: Long,
                  ages: (String) -> AgeBand?,
                  r: KitNumbers = KitRules()): Boolean {
        if (!friends(me, friend) || !adults(me, friend, ages)) return false
        if (minutes !in r.liveShareMinutes) return false
        // For example, if 30 is allowed and now is 1_000, the share runs until 1_801_000.
        live[me to friend] = now + minutes * 60_000L
        return true
    }

    fun stopLive(me: String, friend: String) { live.remove(me to friend) }

    /** I stop seeing their share — takes effect at once. */
    fun hideLive(viewer: String, friend: String) { live.remove(friend to viewer) }

    /** The moment a viewer's grant expires; null when nothing is shared with them. */
    fun liveUntil(viewer: String, friend: String, now: Long,
                  ages: (String) -> AgeBand?): Long? {
        // Expired entries are not purged; they just read as null once until is not after now.
        val until = live[friend to viewer] ?: return null
        return if (until > now && friends(viewer, friend) && adults(viewer, friend, ages)) until
        else null
    }

    private fun between(a: String, b: String): Friendship? = links.firstOrNull {
        (it.askedBy == a && it.asked == b) || (it.askedBy == b && it.asked == a)
    }

    /** Ask; reciprocation merges a pending ask from the other side. */
    fun ask(from: String, to: String, now: Long): Boolean {
        if (from == to) return false
        val edge = between(from, to)
        if (edge == null) { links += Friendship(from, to, FriendState.ASKED, now); return true }
        // Only a pending ask from the other side merges; repeating one's own ask or asking an
        // existing friend returns false.
        if (edge.state == FriendState.ASKED && edge.asked == from)
            return accept(from, edge.askedBy, now)        // mutual ask = friendship
        return false
    }

    /** Only the asked may accept. */
    fun accept(me: String, them: String, now: Long): Boolean {
        val i = links.indexOfFirst { it.askedBy == them && it.asked == me && it.state == FriendState.ASKED }
        if (i < 0) return false
        // since is reset to the acceptance time, replacing the ask time.
        links[i] = links[i].copy(state = FriendState.FRIENDS, since = now)
        return true
    }

    /** Either side ends it, any time; so do the grants between them —
     *  the next friendship starts closed. */
    fun remove(me: String, them: String) {
        links.removeAll { (it.askedBy == me && it.asked == them) || (it.askedBy == them && it.asked == me) }
        // Grants are cleared in both directions even if no edge existed.
        for (pair in listOf(me to them, them to me)) { close.remove(pair); live.remove(pair) }
    }

    fun friends(me: String, them: String): Boolean =
        between(me, them)?.state == FriendState.FRIENDS

    fun friendsOf(me: String): Set<String> =
        links.filter { it.state == FriendState.FRIENDS && (it.askedBy == me || it.asked == me) }
            .map { if (it.askedBy == me) it.asked else it.askedBy }.toSet()

    fun waitingOnMe(me: String): List<String> =
        links.filter { it.state == FriendState.ASKED && it.asked == me }.map { it.askedBy }

    fun waitingOnThem(me: String): List<String> =
        links.filter { it.state == FriendState.ASKED && it.askedBy == me }.map { it.asked }
}
