package net.ixrora.fieldwork.data

import net.ixrora.fieldwork.engine.Met
import net.ixrora.fieldwork.engine.Sensor

/**
 * Field totals snapshot: points, readings, visited cells, per-sensor [Page]s,
 * outbox size and met entries.
 *
 * `days` maps a (cell, day) pair to the sensors read in that cell on that day;
 * `completed` holds the completed (cell, day) pairs.
 */
data class Totals(
  val points: Long = 0,
  val readings: Int = 0,
  val cells: Set<String> = emptySet(),
  val pages: Map<Sensor, Page> = emptyMap(),
  val outbox: Int = 0,
  val met: Map<String, Met> = emptyMap(),
  val days: Map<Pair<String, Long>, Set<Sensor>> = emptyMap(),
  val completed: Set<Pair<String, Long>> = emptySet(),
)
