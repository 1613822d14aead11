/*
 * Tracks which town owns each grid cell: observe appends to a per-cell log, claim sets an owner
 * directly, and settle turns the log into ownership changes. The owners and activity maps are
 * shared by every method, and nothing here removes log entries, so each settle call rescans the
 * full history of every cell.
 */
package net.ixrora.birderlands.engine.macro

import kotlinx.datetime.Instant
import net.ixrora.birderlands.engine.Spans
import net.ixrora.birderlands.engine.toDays

/**
 * Cell ownership by town. An unowned cell goes to the town with the most
 * observations within [cycleDays] once its share reaches [flipShare]; an
 * owned cell is released when its town has not been seen there within
 * [decayDays] and no live holder covers it.
 */
class Territory(
    private val flipShare: Double = 0.7,
    private val cycleDays: Long = 14,
    private val decayDays: Long = 14,
) {
    private val owners = HashMap<String, String>()                 // cell -> town
    /**
     * Per cell, every observation as (town, time) in call order; it feeds both the assignment and
     * the release passes of settle.
     */
    private val activity = HashMap<String, MutableList<Pair<String, Instant>>>()

    fun owner(cell: String): String? = owners[cell]

    fun cells(town: String): Set<String> =
        owners.filterValues { it == town }.keys

    /** On the owner's frontier: some 1-ring neighbour is not owned by the same town. */
    fun isBorder(cell: String): Boolean {
        val mine = owners[cell] ?: return false
        // Any cell from Grid.disk(cell, 1) that is unowned or owned by another town makes this
        // cell a border; an unowned cell is never a border.
        return Grid.disk(cell, 1).any { owners[it] != mine }
    }

    fun observe(cell: String, town: String, at: Instant) {
        activity.getOrPut(cell) { mutableListOf() }.add(town to at)
    }

    fun claim(cell: String, town: String) { owners[cell] = town }

    /**
     * Assigns unowned cells from recent activity, then releases owned cells
     * whose town has no recent activity there and no live holder covering them.
     */
    fun settle(now: Instant, holds: List<Holder> = emptyList()) {
        val alive = holds.filter { it.alive(now) }
        // Only holders alive at now count, and each covered cell is paired with that holder's
        // town, so a holder protects only cells its own town owns.
        val covered: Set<Pair<String, String>> = buildSet {
            alive.forEach { h -> h.coverage()?.forEach { add(it to h.town) } }
        }

        for ((cell, log) in activity) {
            // Age is compared in whole days as toDays converts it; an observation counts while
            // younger than cycleDays.
            val recent = log.filter { (_, at) -> (Spans.between(at, now).toDays()) < cycleDays }
            if (owners[cell] == null && recent.isNotEmpty()) {
                // Example with flipShare 0.7: 7 of 10 recent observations for one town gives 0.7
                // and flips the cell, while 6 of 10 does not. A tie can never reach a share above
                // 0.5.
                val top = recent.groupingBy { it.first }.eachCount().maxBy { it.value }
                if (top.value.toDouble() / recent.size >= flipShare) owners[cell] = top.key
            }
        }
        // Iterates over a copy of the keys so that removing entries inside the loop is allowed.
        for (cell in owners.keys.toList()) {
            val town = owners[cell]!!
            val log = activity[cell].orEmpty()
            // Only the owner's own observations keep a cell; a claimed cell with no such log entry
            // is released on the next settle unless a live holder covers it.
            val decayed = log.none { (t, at) -> t == town && Spans.between(at, now).toDays() < decayDays }
            if (decayed && (cell to town) !in covered) owners.remove(cell)
        }
    }
}

/** Link bonus: +5% per member beyond the first, capped at +25%. */
fun linkBonus(groupSize: Int): Double = 1.0 + minOf((groupSize - 1) * 0.05, 0.25)
