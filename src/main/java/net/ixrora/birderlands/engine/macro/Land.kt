/*
 * Keeps a registry of spots by id and decides which of them may be targeted. A spot qualifies only
 * when it is known, has public or partner access with evidence, and is neither opted out nor
 * flagged. Opt-out requests are checked in request, then wait in a pending map keyed by request
 * id. Only an approved review moves their spot ids into the opted-out set. Flags can be set and
 * cleared at any time, but nothing here ever removes an opt-out.
 */
package net.ixrora.birderlands.engine.macro

/**
 * Known spots, plus the opt-outs and flags that keep a spot from being
 * [targetable].
 */
class Land {
    private val spots = HashMap<String, Spot>()
    private val pending = HashMap<String, OptOut>()
    private val optedOut = HashSet<String>()
    private val flagged = HashSet<String>()

    /**
     * A spot with an existing id replaces the earlier one.
     */
    fun add(s: Spot) { spots[s.id] = s }

    /** True when [spotId] is known, public or partner with evidence, and neither opted out nor flagged. */
    fun targetable(spotId: String): Boolean {
        val s = spots[spotId] ?: return false
        val okAccess = (s.access == Access.PUBLIC && s.evidence != null) ||
            (s.access == Access.PARTNER && s.evidence != null)
        return okAccess && spotId !in optedOut && spotId !in flagged
    }

    fun targets(cell: String): List<Spot> =
        spots.values.filter { it.cell == cell && targetable(it.id) }

    fun flag(spotId: String) { flagged.add(spotId) }
    fun clearFlag(spotId: String) { flagged.remove(spotId) }

    /**
     * Rejects malformed requests: a resident request without resident Wi-Fi
     * proof or not naming exactly one spot, resident Wi-Fi proof on a
     * non-resident request, and a proof hash that is not 64 characters long.
     * Valid requests are queued for [review].
     */
    fun request(o: OptOut): Boolean {
        if (o.resident) {
            if (o.proof != ProofKind.RESIDENT_WIFI_14D) return false
            if (o.spotIds.size != 1) return false
        }
        if (!o.resident && o.proof == ProofKind.RESIDENT_WIFI_14D) return false
        if (o.proofSha256.length != 64) return false
        // A second request with the same id overwrites the first while it is still pending.
        pending[o.id] = o
        return true
    }

    fun review(id: String, approved: Boolean) {
        // Unknown or already reviewed ids do nothing, and a rejection simply drops the request.
        val o = pending.remove(id) ?: return
        if (approved) optedOut.addAll(o.spotIds)
    }
}
