/*
 * Turns keys and values into JSON members on a StringBuilder, where each call writes one
 * "key":value pair. Callers add the separating commas and the braces. Strings get JSON escaping,
 * coordinates get a fixed seven decimals, and other numbers are rounded to three decimals, so the
 * same values always give the same text.
 */
package net.ixrora.fieldwork.engine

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
