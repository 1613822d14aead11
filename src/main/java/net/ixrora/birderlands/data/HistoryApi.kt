/*
 * Loads one month of activity for a zone with a single POST covering that month's epoch-second
 * span. Each point, move, dare and rank record is bucketed by the local date of its timestamp, and
 * the buckets are merged into one Day per date that had any record. Results go into a process-wide
 * map keyed by month, but that map is read back only for months before the previous one. A
 * malformed record throws JSONException out of month.
 */
package net.ixrora.birderlands.data

import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import net.ixrora.birderlands.net.Server
import org.json.JSONException
import org.json.JSONObject

/**
 * Fetches per-day activity history from the server, a month at a time.
 */
object HistoryApi {

    /** Activity for one day. */
    data class Day(
        val earned: Int,                        // positive points summed, rounded
        val spent: Int,                         // negative points summed as a positive amount, rounded (≥ 0)
        val moves: Map<String, Int>,            // kind → count (defended/attack_failed/lost/…)
        val daresWon: Int,
        val daresLost: Int,
        val ranks: List<String>,                // in the order received
    ) {
        /**
         * True when any of these five move kinds has a positive count on the day; any other kind
         * in moves is ignored here.
         */
        val battle get() = listOf("defended", "attack_failed", "lost", "taken", "tie")
            .sumOf { moves[it] ?: 0 } > 0
        /**
         * A day built by month can still be empty, for example when its only record is a point of
         * 0.3, which rounds to 0.
         */
        val empty get() = earned == 0 && spent == 0 && moves.isEmpty() &&
            daresWon == 0 && daresLost == 0 && ranks.isEmpty()
    }

    // Only months older than the previous one are served from cache.
    private val cache = HashMap<YearMonth, Map<LocalDate, Day>>()

    /** Every day of the month that has activity, as dates in [zone]. */
    @Throws(JSONException::class)
    fun month(ym: YearMonth, zone: ZoneId = ZoneId.systemDefault()): Map<LocalDate, Day> {
        // If the current month is N, only months before N-1 are read from cache, so months N and
        // N-1 are refetched on every call and their entries are overwritten.
        if (ym < YearMonth.now(zone).minusMonths(1)) cache[ym]?.let { return it }
        val since = ym.atDay(1).atStartOfDay(zone).toEpochSecond()
        // The range is half-open, from the start of day 1 up to the start of the next month's day
        // 1. It uses the zone's own offsets, so a month containing a DST change spans a different
        // number of seconds.
        val until = ym.plusMonths(1).atDay(1).atStartOfDay(zone).toEpochSecond()
        val r = Server.call("POST", "/api/history",
            JSONObject().put("since", since).put("until", until)
                .toString().toByteArray())

        // Positive and negative totals stay as doubles and are rounded only once per day at the
        // end, so two points of 0.4 give an earned value of 1, not 0.
        val earned = HashMap<LocalDate, Double>()
        val spent = HashMap<LocalDate, Double>()
        val moves = HashMap<LocalDate, MutableMap<String, Int>>()
        val won = HashMap<LocalDate, Int>()
        val lost = HashMap<LocalDate, Int>()
        val ranks = HashMap<LocalDate, MutableList<String>>()

        r.optJSONArray("points")?.let { a ->
            for (i in 0 until a.length()) {
                val p = a.getJSONObject(i)
                val day = monthDay(zone, p.getLong("at"))
                val v = p.getDouble("p")
                // A value of exactly 0 takes the else branch, adding 0 to spent, so that day still
                // gets an entry.
                if (v > 0) earned.merge(day, v, Double::plus) else spent.merge(day, -v, Double::plus)
            }
        }
        r.optJSONArray("moves")?.let { a ->
            for (i in 0 until a.length()) {
                val m = a.getJSONObject(i)
                moves.getOrPut(monthDay(zone, m.getLong("at"))) { HashMap() }
                    .merge(m.getString("k"), 1, Int::plus)
            }
        }
        r.optJSONArray("dares")?.let { a ->
            for (i in 0 until a.length()) {
                val d = a.getJSONObject(i)
                (if (d.getBoolean("won")) won else lost)
                    .merge(monthDay(zone, d.getLong("at")), 1, Int::plus)
            }
        }
        r.optJSONArray("ranks")?.let { a ->
            for (i in 0 until a.length()) {
                val k = a.getJSONObject(i)
                // Within a day, ranks keep the order of the server's array.
                ranks.getOrPut(monthDay(zone, k.getLong("at"))) { ArrayList() }
                    .add(k.getString("rank"))
            }
        }

        // The key union gives a day an entry if any array had a record for it; the parts that are
        // absent default to 0 or empty.
        val out = (earned.keys + spent.keys + moves.keys + won.keys + lost.keys + ranks.keys)
            .associateWith { day ->
                Day(
                    earned[day]?.let { Math.round(it).toInt() } ?: 0,
                    spent[day]?.let { Math.round(it).toInt() } ?: 0,
                    moves[day] ?: emptyMap(),
                    won[day] ?: 0,
                    lost[day] ?: 0,
                    ranks[day] ?: emptyList(),
                )
            }
        // Every fetched month is stored, including the current one, though only older months are
        // ever served from here.
        cache[ym] = out
        return out
    }

    /**
     * Records are keyed by whatever date their timestamp falls on in the zone, with no check that
     * the date lies in ym.
     */
    private fun monthDay(zone: ZoneId, epoch: Long) =
        Instant.ofEpochSecond(epoch).atZone(zone).toLocalDate()
}
