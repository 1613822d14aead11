/*
 * Holds one stamped sensor reading with its relay, source, optional fix and extra values, and
 * writes it by hand as one JSON line. lastFixAgeS is derived from at and lastFix and appears in
 * the output only when fix is null. The private fix extension writes both the fix and last_fix
 * objects.
 */
package net.ixrora.fieldwork.engine

/**
 * One reading, stamped.
 *
 * `fix == null` ⇒ no fix; then [lastFix] and [lastFixAgeS] describe the
 * most recent earlier fix, if any.
 */
data class Reading(
    val sensor: Sensor,
    val value: Double,
    val empty: Boolean,
    val at: Long,                 // epoch ms
    val relay: String,
    val source: String = "phone",
    val fix: Fix?,                // null ⇒ no fix
    /** Most recent earlier fix, null if none. */
    val lastFix: Fix? = null,
    /** Extra named values; empty ⇒ key omitted. */
    val extra: Map<String, Double> = emptyMap(),
) {
    val lastFixAgeS: Long?
        get() {
            if (fix != null) return null
            val lf = lastFix ?: return null
            // Example: at 10_500 with a last fix at 4_000 gives 6, because integer division
            // truncates. A last fix later than at is clamped to 0.
            return ((at - lf.at) / 1000L).coerceAtLeast(0)
        }

    val cell: String? get() = fix?.cell

    /**
     * The reading as a single-line JSON object. Without a fix, `no_fix`,
     * `last_fix` and `last_fix_age_s` are written instead; `extra` entries
     * are written sorted by key.
     */
    fun line(): String = buildString {
        append('{')
        str("type", sensor.wire); append(',')
        num("value", value); append(',')
        str("unit", sensor.unit); append(',')
        append("\"empty\":").append(empty); append(',')
        append("\"at\":").append(at); append(',')
        str("relay", relay); append(',')
        str("source", source); append(',')
        if (fix != null) {
            append("\"fix\":"); fix(fix)
        } else {
            // Each field before this point ends with its own comma, and extra begins with one, so
            // the object never ends in a stray comma.
            append("\"no_fix\":true,\"last_fix\":"); if (lastFix == null) append("null") else fix(lastFix); append(',')
            append("\"last_fix_age_s\":"); append(lastFixAgeS?.toString() ?: "null")
        }
        if (extra.isNotEmpty()) {
            append(",\"extra\":{")
            // Sorting by key gives equal maps the same output whatever their iteration order.
            extra.entries.sortedBy { it.key }.forEachIndexed { i, (k, v) ->
                if (i > 0) append(','); num(k, v)
            }
            append('}')
        }
        append('}')
    }

    private fun StringBuilder.fix(f: Fix) {
        append('{')
        // Coordinates are written only when both lat and lng are present; otherwise the object
        // starts at cell.
        if (f.lat != null && f.lng != null) { coord("lat", f.lat); append(','); coord("lng", f.lng); append(',') }
        str("cell", f.cell); append(",\"acc_m\":"); append(f.accM?.toString() ?: "null")
        append(",\"at\":"); append(f.at)
        append('}')
    }
}
