/*
 * Records each kind a walker has met and scores readings: Kinds.spot names the ids in a reading,
 * and each known id either creates a Met or updates the existing one.
 */
package net.ixrora.fieldwork.engine

/** The kinds a walker has met, keyed by id. */
class Guide(val met: MutableMap<String, Met> = mutableMapOf()) {
    /** Take a reading in. Returns every find it produced. */
    fun take(r: Reading, crowd: Boolean): List<Found> {
        val day = FieldRules.day(r.at)
        // A crowd triples every award, so a repeat-day find pays 15 instead of 5.
        val mult = if (crowd) FieldRules.CROWD_TIMES else 1
        return Kinds.spot(r).mapNotNull { id ->
            val kind = Kinds.of(id) ?: return@mapNotNull null
            val prior = met[id]
            // A first meeting pays the kind's rarity points and starts count and days at 1.
            if (prior == null) {
                met[id] = Met(id, r.at, r.cell, 1, 1, day, setOfNotNull(r.cell))
                Found(id, true, kind.rarity.points * mult)
            } else {
                // A day after the stored last day counts as new and pays FIRST_TODAY; a late
                // reading from an earlier day does not.
                val today = day > prior.lastDay
                val pts = if (today) FIRST_TODAY * mult else 0
                // Cells grow only up to CELLS_KEPT, and a null cell adds none.
                met[id] = prior.copy(
                    count = prior.count + 1,
                    days = prior.days + if (today) 1 else 0,
                    lastDay = maxOf(prior.lastDay, day),
                    cells = if (r.cell != null && prior.cells.size < CELLS_KEPT) prior.cells + setOfNotNull(r.cell) else prior.cells,
                )
                Found(id, false, pts)
            }
        }
    }

    /** How many kinds of this sensor the walker holds. */
    fun progress(s: Sensor): Pair<Int, Int> {
        val all = Kinds.of(s)
        return all.count { it.id in met } to all.size
    }

    /** Distinct known kinds this walker has met, of all kinds. */
    fun total(): Pair<Int, Int> = met.keys.count { Kinds.of(it) != null } to Kinds.ALL.size

    companion object {
        /** Most cells a met kind keeps. */
        const val CELLS_KEPT = 200
        /** Points for an already-met kind's first reading on a new day. */
        const val FIRST_TODAY = 5
    }
}
