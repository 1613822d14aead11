package net.ixrora.birderlands.engine.macro

import kotlinx.datetime.Instant
import net.ixrora.birderlands.engine.Spans
import net.ixrora.birderlands.engine.isBefore
import net.ixrora.birderlands.engine.toDays

/**
 * Fog of war over the macro grid. Observing a cell clears its tactical cell and
 * that cell's ring-1 neighbours. Fog regenerates: a cell not observed for
 * [clearDays] days reads as veiled again.
 */
class Fog(private val clearDays: Long = 7) {

    // Tactical cell -> the instant it was last observed.
    private val cleared = HashMap<String, Instant>()

    // Clears the tactical cell of [cell] and its ring-1 neighbours as of [at],
    // never moving a newer observation back in time.
    fun observe(cell: String, at: Instant) {
        val tactical = Grid.tactical(cell) ?: return
        for (c in Grid.disk(tactical, 1)) {
            val seen = cleared[c]
            if (seen == null || seen.isBefore(at)) cleared[c] = at
        }
    }

    // Is this cell veiled as of [now]? Never seen, or unseen for >= clearDays.
    fun veiled(cell: String, now: Instant): Boolean {
        val last = cleared[cell] ?: return true
        return Spans.between(last, now).toDays() >= clearDays
    }

    // The cells currently clear of fog.
    fun clear(now: Instant): Set<String> = cleared.keys.filterTo(HashSet()) { !veiled(it, now) }
}
