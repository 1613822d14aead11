/*
 * Holds one grid cell's logged summary and derives the cell's center point lazily from its id.
 */
package net.ixrora.fieldwork.ui

import net.ixrora.birderlands.engine.macro.Grid
import net.ixrora.fieldwork.engine.Sensor

/** One grid cell with its logged days, sensors and read count; [at] is the cell's center. */
internal class HexLog(
    val cell: String,
    val days: Set<Long>,
    val sensors: Set<Sensor>,
    val reads: Int
) {
    /**
     * Computed once, on first read, then cached.
     */
    val at: Pair<Double, Double> by lazy { Grid.center(cell) }
}
