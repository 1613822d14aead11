/*
 * Returns a memoizing function that turns a grid cell key into a Rollup. It takes the cell's
 * center and looks for towns at widening radii: the default one, then 80, then 300. The levels are
 * filled from whichever match exists.
 */
package net.ixrora.birderlands.data

import android.content.Context
import net.ixrora.birderlands.engine.Level
import net.ixrora.birderlands.engine.Regions
import net.ixrora.birderlands.engine.Rollup
import net.ixrora.birderlands.engine.macro.Grid

/**
 * Builds a cell's [Rollup]: the names of the places it lies in, one per [Level].
 */
object Ladder {

    /** A cached lookup from cell key to its rollup; a failed lookup gives an empty one. */
    fun of(ctx: Context, fallbackCountry: String): (String) -> Rollup {
        // Each returned function has its own unbounded cache, which is not shared between calls to
        // of.
        val cache = HashMap<String, Rollup>()
        return { key ->
            cache.getOrPut(key) {
                // Any exception during the lookup yields an empty Rollup, and that empty result is
                // cached for the key too.
                runCatching {
                    val (lat, lng) = Grid.center(key)
                    val t = Towns.nearest(lat, lng)
                    // When no town lies within the default radius, county and state come from the
                    // 80 match, and country from the 300 match or finally fallbackCountry.
                    val county = t ?: Towns.nearest(lat, lng, 80.0)
                    val country = t?.country
                        ?: Towns.nearest(lat, lng, 300.0)?.country
                        ?: fallbackCountry
                    val sets = mutableMapOf<Level, String?>()
                    // A neighborhood is looked up only when a town lies within the default radius.
                    if (t != null) Neighborhoods.of(ctx, key)?.let { sets[Level.NEIGHBORHOOD] = it }
                    t?.let { sets[Level.CITY] = it.name }
                    county?.let {
                        sets[Level.COUNTY] = it.county
                        sets[Level.STATE] = it.state
                    }
                    // stateGroup may receive null state and coordinates when no town lies within
                    // 80.
                    Regions.stateGroup(country, county?.state, county?.lat, county?.lng)
                        ?.let { sets[Level.STATE_GROUP] = it }
                    // COUNTRY is the only level that is always set.
                    sets[Level.COUNTRY] = country
                    Regions.of(country)?.let { sets[Level.REGION] = it }
                    Rollup(sets)
                }.getOrDefault(Rollup(emptyMap()))
            }
        }
    }
}
