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

/*
 * Turns keys and values into JSON members on a StringBuilder, where each call writes one
 * "key":value pair. Callers add the separating commas and the braces. Strings get JSON escaping,
 * coordinates get a fixed seven decimals, and other numbers are rounded to three decimals, so the
 * same values always give the same text.
 */
// Writes "k":"v" with JSON string escaping; other control characters become \uXXXX.
fun StringBuilder.str(k: String, v: String) {
    append('"').append(k).append("\":\"")
    for (c in v) when (c) {
        '"' -> append("\\\"")
        '\\' -> append("\\\\")
        '\n' -> append("\\n")
        '\r' -> append("\\r")
        '\t' -> append("\\t")
        else -> if (c < ' ') append("\\u" + c.code.toString(16).padStart(4, '0')) else append(c)
    }
    append('"')
}

// Coordinates are written with exactly 7 decimals, built from integer math
// rather than Double.toString().
fun StringBuilder.coord(k: String, v: Double) {
    append('"').append(k).append("\":")
    val u = kotlin.math.round(v * 1e7).toLong()
    // The sign is taken apart from the magnitude, because a value between 0 and -1 has a whole
    // part of 0. For example, -0.5 gives u = -5000000, which is written as "-0.5000000". A value
    // that rounds to zero, such as -0.00000004, prints as "0.0000000".
    val neg = u < 0
    val a = kotlin.math.abs(u)
    append(if (neg) "-" else "").append(a / 10_000_000).append('.').append((a % 10_000_000).toString().padStart(7, '0'))
}

// Numbers are rounded to 3 decimals; NaN and infinities become 0.0, and
// integral values keep a ".0" suffix.
fun StringBuilder.num(k: String, v: Double) {
    append('"').append(k).append("\":")
    val x = if (v.isNaN() || v.isInfinite()) 0.0 else v
    val r = kotlin.math.round(x * 1000) / 1000.0
    // Whole numbers below 1e15 are printed through Long, so 12345678.0 becomes "12345678.0" and
    // not "1.2345678E7". As an example of rounding, 2.0004 rounds to 2.0 and prints "2.0".
    val s = if (r == kotlin.math.floor(r) && kotlin.math.abs(r) < 1e15) r.toLong().toString() + ".0" else r.toString()
    append(s)
}
