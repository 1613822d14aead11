/*
 * A read-only snapshot of a scan, holding the sensor lines, the finds and the walk counters; every
 * default gives an idle, empty state.
 */
package net.ixrora.fieldwork.sense

import net.ixrora.fieldwork.engine.Found

data class ScanState(
    val running: Boolean = false,
    val lines: List<Line> = emptyList(),
    val crowd: Boolean = false,
    val total: Int = 0,
    val finds: List<Found> = emptyList(),
    val walking: Boolean = false,
    val done: Int = 0,
    val walkTotal: Int = 0,
    val walkNew: Int = 0,
)
