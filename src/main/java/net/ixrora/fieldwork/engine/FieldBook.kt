/*
 * Holds a walker's mutable field state in three collections keyed by sensor, cell and day.
 */
package net.ixrora.fieldwork.engine

/**
 * The field state: when each sensor last read in each cell, which sensors read on each cell-day, and the
 * cell-days seen whole.
 */
class FieldBook(
    val last: MutableMap<Pair<Sensor, String>, Long> = mutableMapOf(),
    val days: MutableMap<Pair<String, Long>, MutableSet<Sensor>> = mutableMapOf(),
    val completed: MutableSet<Pair<String, Long>> = mutableSetOf(),
) {
    /**
     * Only cells in `last` count; day entries alone add none.
     */
    fun cells(): Set<String> = last.keys.map { it.second }.toSet()
}
