/*
 * Lists the field-day acts with their pillars, and turns a ledger reason plus a points delta into
 * name-and-amount act tags.
 */
package net.ixrora.fieldwork.engine

import net.ixrora.birderlands.engine.Act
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
