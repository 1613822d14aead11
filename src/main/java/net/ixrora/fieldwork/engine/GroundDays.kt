/*
 * Builds a GroundDay from each cell-day entry. The day window runs from today - 15 to today
 * inclusive, which is 16 day values. Each sensor seen adds 25 field hours.
 */
@file:JvmName("ScoreKt")

package net.ixrora.fieldwork.engine

import net.ixrora.birderlands.engine.macro.Grid

/**
 * Ground days of the last 15 days (up to [today]) for valid resolution-9
 * cells that have at least one sensor reading.
 */
fun groundDays(days: Map<Pair<String, Long>, Set<Sensor>>, today: Long): List<GroundDay> =
    days.filter { (k, seen) ->
        if (seen.isEmpty()) return@filter false
        val (cell, day) = k
        day in today - 15..today && Grid.valid(cell) && Grid.res(cell) == 9
    }.map { (k, seen) -> GroundDay(k.first, k.second, y = FieldRules.GROUND_PER_SENSOR * seen.size, n = seen.size) }
