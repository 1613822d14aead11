/*
 * Lists the field-day acts with their pillars, and turns a ledger reason plus a points delta into
 * name-and-amount act tags.
 */
package net.ixrora.fieldwork.engine

import net.ixrora.birderlands.engine.Act
import net.ixrora.birderlands.engine.Deed
import net.ixrora.birderlands.engine.KitRules
import net.ixrora.birderlands.engine.Pillar

/**
 * What a field day did, named and classified by [Pillar]. Acts are carried and
 * looked up by name.
 */
enum class FieldAct(override val pillar: Pillar, override val first: Boolean = false) : Act {
    // EXPLORE
    NEW_FIND(Pillar.EXPLORE, first = true),
    /**
     * Only NEW_FIND sets first; every other act keeps the default false.
     */
    SCAN_DAY(Pillar.EXPLORE),
    HEX_FIRST(Pillar.EXPLORE),
    HEX_COMPLETE(Pillar.EXPLORE),

    // EXPAND
    GROUND_CLAIMED(Pillar.EXPAND),
    GROUND_HELD_DAY(Pillar.EXPAND),
    FORT_BUILT(Pillar.EXPAND),

    // EXPLOIT
    POINTS_SPENT(Pillar.EXPLOIT),

    // EVOLVE
    BATTLE_WON(Pillar.EVOLVE),
    BATTLE_DEFENDED(Pillar.EVOLVE),
    FORTIFY_HELD(Pillar.EVOLVE);

    companion object {
        /** Looks up an act by name; null when the name is unknown. */
        fun of(name: String): FieldAct? = entries.find { it.name == name }

        /**
         * Maps a ledger reason to act tags. A negative points delta also tags
         * [POINTS_SPENT] with the amount spent.
         */
        fun fromLedger(why: String, points: Double): List<Pair<String, Double>> {
            // Each reason that is listed gives one tag worth 1.0, and any other reason gives none,
            // though spending can still add a tag.
            val tags = when (why) {
                "wall_stone", "wall_palisade", "bolster" -> listOf(FORT_BUILT.name to 1.0)
                "income" -> listOf(GROUND_HELD_DAY.name to 1.0)
                "claim" -> listOf(GROUND_CLAIMED.name to 1.0)
                "fortify_held" -> listOf(FORTIFY_HELD.name to 1.0)
                "takeover_stake" -> listOf(BATTLE_WON.name to 1.0)
                "defended" -> listOf(BATTLE_DEFENDED.name to 1.0)
                else -> emptyList()
            }
            // The amount spent is stored as a positive number: "claim" with -40.0 points gives
            // GROUND_CLAIMED to 1.0 and POINTS_SPENT to 40.0, while a delta of zero adds nothing.
            return if (points < 0) tags + (POINTS_SPENT.name to -points)
            else tags
        }
    }
}

/*
 * Sets the field hunt's points per act and its multiplier tiers, and turns a walker's met kinds,
 * cell-days with readings and completed cell-days into Deeds, each dated at a fixed hour of its
 * day and tied to a cell.
 */
/** The kit rules of the field hunt: points per act id, and the multiplier tiers. */
fun fieldKitRules(): KitRules = KitRules(
    scorePoints = mapOf(
        "NEW_FIND" to 20.0,
        "SCAN_DAY" to 2.0,
        "HEX_FIRST" to 3.0,
        "HEX_COMPLETE" to 10.0,
        "GROUND_CLAIMED" to 20.0,
        "GROUND_HELD_DAY" to 1.0,
        "FORT_BUILT" to 30.0,
        "POINTS_SPENT" to 0.1,
        "BATTLE_WON" to 40.0,
        "BATTLE_DEFENDED" to 30.0,
        "FORTIFY_HELD" to 10.0,
    ),
    scoreTier = listOf(1.0, 2.0, 4.0, 10.0),
)

/**
 * The deeds a walker's field state earns: one per kind met, one per cell-day with readings, one per cell
 * first scanned (on its earliest day), and one per completed cell-day. Each is dated at 18:00 of its day.
 */
fun fieldDeeds(
    me: String,
    met: Collection<Met>,
    days: Map<Pair<String, Long>, Set<Sensor>>,
    completed: Set<Pair<String, Long>>,
): List<Deed> {
    // Day count times 86 400 s plus 18 h, in milliseconds; day 1 gives 151 200 000.
    fun noon(day: Long) = (day * 86_400L + 18L * 3600L) * 1000L

    val out = ArrayList<Deed>()
    for (m in met) {
        // Met ids unknown to Kinds earn no deed.
        val kind = Kinds.of(m.id) ?: continue
        // The value is the rarity's ordinal.
        out.add(Deed(me, FieldAct.NEW_FIND, noon(FieldRules.day(m.first)), m.firstCell, kind.rarity.ordinal.toDouble()))
    }
    for ((key, value) in days.filterValues { it.isNotEmpty() }) {
        out.add(Deed(me, FieldAct.SCAN_DAY, noon(key.second), key.first, value.size.toDouble()))
    }
    // Groups the non-empty cell-days by cell, so each cell yields one deed at its earliest day.
    val firstDays = days.filterValues { it.isNotEmpty() }.keys.groupBy({ it.first }, { it.second })
    for ((cell, ds) in firstDays) {
        out.add(Deed(me, FieldAct.HEX_FIRST, noon(ds.min()), cell))
    }
    for ((cell, day) in completed) {
        out.add(Deed(me, FieldAct.HEX_COMPLETE, noon(day), cell))
    }
    return out
}
