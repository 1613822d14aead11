/*
 * Turns corroborated clears plus a set of home cells into sorted map points, and keeps no state
 * between calls. homeAreas maps each home cell to its AREA parent and the cells Grid.disk returns
 * at radius 1 around it. points then groups clears by their AREA parent, drops the denied regions,
 * and keeps only regions with enough distinct players. It emits one point per remaining region,
 * sorted by region id.
 */
package net.ixrora.fieldwork.engine

import net.ixrora.birderlands.engine.macro.Grid

/**
 * The public map, derived from corroborated `clear` beacons only.
 *
 * Clears are bucketed into coarse regions (grid parent at [AREA]). A region
 * appears only once at least [MIN_PLAYERS] distinct players have cleared
 * cells in it, and never when it lies within the area around one of the
 * given home cells.
 *
 * Pure: (clears, homes) → points.
 */
object PublicMap {

    /** Grid resolution of the regions the public map renders. */
    const val AREA: Int = 7

    /** Distinct players needed before a region is shown. */
    const val MIN_PLAYERS: Int = 5

    /** One corroborated clear: who + which cell. */
    data class Clear(val player: String, val cell: String)

    /** Render point: region center + how many distinct cells in it were cleared. */
    data class Point(val area: String, val lat: Double, val lng: Double, val cells: Int)

    /** The k=1 regions around the given home cells. */
    fun homeAreas(homes: Collection<String>): Set<String> =
        homes.flatMap { Grid.disk(Grid.parent(it, AREA), 1) }.toSet()

    /**
     * Render points from corroborated clears. A region appears iff at least
     * [MIN_PLAYERS] DISTINCT players cleared cells whose parent is that
     * region, and it is not one of the home areas.
     */
    fun points(clears: List<Clear>, homes: Collection<String>): List<Point> {
        // The denied set is built once, so each region is checked by a set lookup.
        val denied = homeAreas(homes)
        // Example: clears from players a, a, b, c and d in one region give 4 distinct players,
        // below MIN_PLAYERS of 5, so that region is dropped.
        return clears.groupBy { Grid.parent(it.cell, AREA) }
            .filterKeys { it !in denied }
            .filterValues { it.map { c -> c.player }.toSet().size >= MIN_PLAYERS }
            .map { (area, cs) ->
                val c = Grid.center(area)
                // cells counts distinct cell strings, so six players clearing the same single cell
                // yield 1.
                Point(area, c.first, c.second, cs.map { it.cell }.toSet().size)
            }
            .sortedBy { it.area }
    }
}
