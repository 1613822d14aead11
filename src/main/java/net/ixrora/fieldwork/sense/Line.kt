package net.ixrora.fieldwork.sense

import net.ixrora.fieldwork.engine.Earned
import net.ixrora.fieldwork.engine.Sensor

/** One sensor, what was got from it, and what it earned, if anything. */
data class Line(
    val sensor: Sensor,
    val got: Got,
    val earned: Earned?,
)
