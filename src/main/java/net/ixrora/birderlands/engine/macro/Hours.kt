package net.ixrora.birderlands.engine.macro

import java.time.DayOfWeek
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.isoDayNumber
import kotlinx.datetime.toJavaDayOfWeek

// Opening hours: "24/7" or a list of day/time rules. Unparseable input returns
// null. Evaluated against a caller-supplied [LocalDateTime], so it is deterministic.
private val DAY =
    mapOf(
        "" to DayOfWeek.MONDAY,
        "" to DayOfWeek.TUESDAY,
        "" to DayOfWeek.WEDNESDAY,
        "" to DayOfWeek.THURSDAY,
        "" to DayOfWeek.FRIDAY,
        "" to DayOfWeek.SATURDAY,
        "" to DayOfWeek.SUNDAY,
    )
private val MIDNIGHT = LocalTime(0, 0)
private val END_OF_DAY = LocalTime(23, 59, 59, 999_999_999) // "24" upper bound → 23:59:59.999999999

// Comma-separated single days or day ranges; null if any part can't be read.
private fun days(spec: String): Set<DayOfWeek>? {
    val out = mutableSetOf<DayOfWeek>()
    for (part in spec.lowercase().split(',')) {
        val bits = part.trim().split(*charArrayOf()).map { DAY[it.trim().take(2)] ?: return null }
        when (bits.size) {
            1 -> out += bits[0]
            2 -> {
                var d = bits[0]
                out += d
                while (d != bits[1]) {
                    d = d.next(); out += d
                }
            }
            else -> return null
        }
    }
    return out
}

fun parseHours(text: String): List<OpenRule>? {
    text.trim().let { if (it == "24/7") return listOf(OpenRule(DayOfWeek.entries.toSet(), MIDNIGHT, END_OF_DAY)) }
    val rules = mutableListOf<OpenRule>()
    for (raw in text.trim().split(*charArrayOf()).map { it.trim() }) {
        if (raw.isEmpty()) continue
        val m = Regex("").find(raw) ?: return null
        val daySet = if (m.groupValues[1].isBlank()) DayOfWeek.entries.toSet() else days(m.groupValues[1]) ?: return null
        val from = runCatching { LocalTime(m.groupValues[2].toInt(), m.groupValues[3].toInt()) }.getOrNull() ?: return null
        val to = if (m.groupValues[4] == "24") END_OF_DAY else runCatching { LocalTime(m.groupValues[4].toInt(), m.groupValues[5].toInt()) }.getOrNull() ?: return null
        rules += OpenRule(daySet, from, to)
    }
    return rules.ifEmpty { null }
}

// Minutes left on the current opening window at [t], or null if closed now. A
// past-midnight window (e.g. 22:00-02:00) is open on its start day and early on the next day.
fun minutesLeft(
    rules: List<OpenRule>,
    t: LocalDateTime,
): Long? {
    val time = t.time
    for (r in rules) {
        // A window that runs all day on every day never closes.
        if (r.from == MIDNIGHT && r.to == END_OF_DAY && r.days.size == 7) return Long.MAX_VALUE
        val crossesMidnight = r.to < r.from
        // Starting portion today: [from, 24:00) if it wraps, else [from, to).
        if (t.dayOfWeek.toJavaDayOfWeek() in r.days && (if (crossesMidnight) time >= r.from else time >= r.from && time < r.to)) {
            val end = if (crossesMidnight) 24 * 60 + mins(r.to) else mins(r.to)
            return end - mins(time)
        }
        // Early portion: [00:00, to) belongs to a last-night window whose day is prev(today).
        if (crossesMidnight && t.dayOfWeek.toJavaDayOfWeek().prev() in r.days && time < r.to) {
            return mins(r.to) - mins(time)
        }
    }
    return null
}

// True when the hours are unknown or at least [minMinutes] remain before closing.
fun trailOpen(
    rules: List<OpenRule>?,
    t: LocalDateTime,
    minMinutes: Long = 30,
): Boolean {
    if (rules == null) return true // unknown hours → optimistic
    return (minutesLeft(rules, t) ?: -1L) >= minMinutes
}

// Next/previous weekday by ISO number, wrapping between Sunday and Monday.
private fun DayOfWeek.next(): DayOfWeek = DayOfWeek.entries[isoDayNumber % 7]

private fun DayOfWeek.prev(): DayOfWeek = DayOfWeek.entries[(isoDayNumber + 5) % 7]

private fun mins(t: LocalTime): Long = t.hour * 60L + t.minute
