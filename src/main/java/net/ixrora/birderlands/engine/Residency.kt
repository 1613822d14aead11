/*
 * Records each accepted day spent in a town as a set of distinct dates and counts those dates
 * against the rules' tierDays thresholds to get a tier. The latest established town and the badges
 * are both derived from these tiers.
 */
package net.ixrora.birderlands.engine

import kotlinx.datetime.LocalDate

/**
 * Residency engine. Tracks distinct dates per town and derives residence
 * tiers from the configured tier-day thresholds.
 */
class Residency(val hometown: String, private val rules: KitNumbers = KitRules()) {
    /**
     * A set per town makes logging the same date twice a no-op, so a town's size counts distinct
     * days.
     */
    private val days = mutableMapOf<String, MutableSet<LocalDate>>()   // town -> days

    fun logDay(town: String, date: LocalDate, proof: DayProof): Boolean {
        if (!proof.accepted()) return false
        // Returns true only when the proof is accepted and the date is new for that town.
        return days.getOrPut(town) { mutableSetOf() }.add(date)
    }

    fun daysIn(town: String): Int = days[town]?.size ?: 0
    /**
     * Counts the thresholds that are met, so the thresholds need not be sorted; e.g. tierDays [1,
     * 7, 30] with 10 logged days gives tier 2.
     */
    fun tier(town: String): Int = rules.tierDays.count { daysIn(town) >= it }
    val towns: Set<String> get() = days.keys

    /** Town with at least tier 1 whose latest logged day is the most recent. */
    fun lastEstablished(): String? =
        days.filterKeys { town ->
            tier(town) >= 1
        }.maxByOrNull { (_, set) ->
            set.max()
        }?.key

    /**
     * Town badges. The hometown gets "Hometown Origin" and is never given a
     * tier label. Each other residence town shows its current tier label
     * ("Temporary Resident", "Long-Term Resident", "Permanent Resident" or
     * "Citizen"); the active town, if it has a tier, shows "Active Residence".
     */
    fun badges(activeTown: String?): Map<String, String> = buildMap {
        put(hometown, "Hometown Origin")
        towns.filter { tier(it) >= 1 }.forEach { town ->
            val label = when (tier(town)) {
                1 -> "Temporary Resident"
                2 -> "Long-Term Resident"
                3 -> "Permanent Resident"
                else -> "Citizen"
            }
            // The hometown is skipped here so that its origin badge is kept.
            if (town != hometown) put(town, label)
        }
        // This runs last, so it replaces any tier label already given to the active town; the
        // hometown keeps its origin badge.
        if (activeTown != null && activeTown != hometown && tier(activeTown) >= 1) put(activeTown, "Active Residence")
    }
}
