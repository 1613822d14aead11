/*
 * Holds the map's six-step place ladder, each step a string id plus a rung code (null for the
 * user's own spot), and keeps the chosen index under "level" in the "map" prefs it shares with
 * MapTilt.
 */
package net.ixrora.birderlands.ui

import android.content.Context

import net.ixrora.birderlands.kit.R

/** The map's place ladder, from the user's own spot up to the country. Persisted in "map" prefs. */
object MapLevel {
    data class L(val name: Int, val rung: String?)
    val ALL = listOf(
        L(R.string.map_level_you, null),
        L(R.string.map_level_hood, "HOOD"),
        L(R.string.map_level_town, "TOWN"),
        L(R.string.map_level_city, "METRO"),
        L(R.string.map_level_state, "STATE"),
        L(R.string.map_level_country, "COUNTRY"),
    )
    private fun prefs(ctx: Context) = ctx.getSharedPreferences("map", Context.MODE_PRIVATE)
    /**
     * A missing value gives 0, and a stored 9 clamps to 5.
     */
    fun load(ctx: Context): Int = prefs(ctx).getInt("level", 0).coerceIn(0, ALL.size - 1)
    fun save(ctx: Context, i: Int) {
        prefs(ctx).edit().putInt("level", i).apply()
    }
}
