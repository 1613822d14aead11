/*
 * Geometry helpers for routes over lat/lng points. meters gives haversine distance, which length
 * sums along a route and straightInside uses to choose its sample count. openRoute and clipToArea
 * check segments against an Area by testing points interpolated linearly in lat/lng, so only the
 * sampled points are tested.
 */
package net.ixrora.birderlands.engine.macro

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import net.ixrora.birderlands.engine.toRadians

/** Great-circle (haversine) distance in meters. */
fun meters(a: LL, b: LL): Double {
    val dLat = toRadians(b.lat - a.lat)
    val dLng = toRadians(b.lng - a.lng)
    val h = sin(dLat / 2).pow(2) +
        cos(toRadians(a.lat)) * cos(toRadians(b.lat)) * sin(dLng / 2).pow(2)
    // Uses a mean Earth radius of 6,371,000 m.
    return 2 * 6_371_000.0 * asin(sqrt(h))
}

/**
 * Straight route [from]→[to] if [park] is open ground and every one of the
 * [steps] + 1 sampled points on the segment lies inside it; null otherwise.
 */
fun openRoute(park: Area, from: LL, to: LL, steps: Int = 40): List<LL>? {
    if (!park.openGround) return null
    // With the default of 40 steps, 41 points from f = 0 to f = 1 are tested, including both
    // endpoints.
    for (i in 0..steps) {
        val f = i.toDouble() / steps
        val p = LL(
            from.lat + f * (to.lat - from.lat),
            from.lng + f * (to.lng - from.lng),
        )
        if (!park.contains(p)) return null
    }
    return listOf(from, to)
}

/**
 * Whether the straight segment [a]→[b] stays inside [area], sampled about
 * every [stepMeters] meters (between 1 and 400 steps).
 */
fun straightInside(area: Area, a: LL, b: LL, stepMeters: Double = 3.0): Boolean {
    // Example: 100 m at 3 m spacing gives 33 steps (34 points). 0.5 m gives 0, raised to 1, so
    // both ends are still checked. 5 km gives 1666, capped at 400, so points are about 12.5 m
    // apart.
    val steps = (meters(a, b) / stepMeters).toInt().coerceIn(1, 400)
    for (i in 0..steps) {
        val f = i.toDouble() / steps
        val p = LL(a.lat + f * (b.lat - a.lat), a.lng + f * (b.lng - a.lng))
        if (!area.contains(p)) return false
    }
    return true
}

/**
 * Cut polylines into the runs of consecutive segments that stay inside
 * [area]; runs shorter than two points are dropped.
 */
fun clipToArea(lines: List<List<LL>>, area: Area): List<List<LL>> {
    val runs = mutableListOf<List<LL>>()
    for (line in lines) {
        var run = mutableListOf<LL>()
        for (i in 0 until line.lastIndex) {
            // An inside segment adds its start point only when it opens a run. A failing segment
            // closes the current run. A line with fewer than two points has no segments and adds
            // nothing.
            if (straightInside(area, line[i], line[i + 1])) {
                if (run.isEmpty()) run += line[i]
                run += line[i + 1]
            } else {
                if (run.size > 1) runs += run
                run = mutableListOf()
            }
        }
        if (run.size > 1) runs += run
    }
    return runs
}

/** True when there are nearby roads and every one of them is tagged "no". */
fun gated(roadsNear: List<String?>): Boolean =
    roadsNear.isNotEmpty() && roadsNear.all { it == "no" }

/**
 * An empty or single-point route has length 0.0.
 */
internal fun length(route: List<LL>): Double =
    route.zipWithNext().sumOf { (a, b) -> meters(a, b) }
