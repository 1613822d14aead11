/*
 * Weekly opening rule: the days it applies and a from-to time window.
 */
package net.ixrora.birderlands.engine.macro

import java.time.DayOfWeek

import kotlinx.datetime.LocalTime

data class OpenRule(val days: Set<DayOfWeek>, val from: LocalTime, val to: LocalTime)
