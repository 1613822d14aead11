/*
 * Builds a level's id by joining its tier with the tiers of later-declared levels, and finds a
 * parent by searching later levels for a tier.
 */
package net.ixrora.birderlands.engine

/** Roll-up of level tiers into composite keys. */
data class Rollup(val tiers: Map<Level, String?>) {
    fun get(lv: Level) = tiers[lv]
    /** composite id = this level + every level above, joined " | " */
    fun id(lv: Level): String? {
        tiers[lv] ?: return null
        // Levels with a null tier are skipped; e.g. tiers "a", null, "c" give "a | c".
        return Level.entries.filter { it >= lv }.mapNotNull { tiers[it] }.joinToString(" | ")
    }
    /** parent of a given level = the id of the nearest higher level that has a tier, or null if none */
    fun parentOf(lv: Level): String? {
        val plv = Level.entries.firstOrNull { it > lv && tiers[it] != null } ?: return null
        return id(plv)
    }
}
