/*
 * Decides how an app listens: plan picks pause, continuous or smart listening from the phone state
 * and a vehicle flag. In smart mode, a quiet count that the caller keeps and passes back through
 * afterFull and afterQuietProbe sets intervalMs, and waitMs stretches that gap for saving or weak
 * phones. fullNeeded and burstFrames scale each listen. keep trims a fix history, and vehicle
 * reads that history to supply the vehicle flag.
 */
package net.ixrora.birderlands.engine

import kotlin.math.PI
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Pure "smart listen" decisions: the listen cadence, chosen from the phone
 * state and from whether the user is moving in a vehicle. No android types,
 * so it is JVM-testable.
 */
object SmartListen {

    /** Fix-time span the vehicle inference looks back over. */
    private const val VEHICLE_LOOK_MS = 5 * 60_000L

    /** Coarse sanity gate on a reported fix accuracy (metres); worse fixes are dropped. */
    private const val FIX_MAX_ACC_M = 150f

    /** Vehicle speed threshold (m/s). */
    const val VEHICLE_MPS = 7.0

    /** s — length of a probe listen. */
    const val PROBE_S = 3

    /** How many probe misses in a row before the probe is no longer trusted. */
    const val PROBE_MISSES_MAX = 2

    /** ms — a probe miss this long ago no longer counts against the probe. */
    const val PROBE_DISTRUST_MS = 2 * 3_600_000L

    /** ms — a full listen is due at least this often. */
    const val SAFETY_FULL_MS = 30 * 60_000L

    /** Thermal status at or above which the phone counts as hot. */
    const val HOT = 2

    /** Battery percentage below which an unplugged phone saves power. */
    const val LOW_PCT = 20

    /** ms — the longest gap between listens. */
    const val MAX_WAIT_MS = 600_000L

    /** ms — a perch slower than this marks the phone as weak. */
    const val SLOW_PERCH_MS = 1000L

    /**
     * PAUSE while in a vehicle, CONTINUOUS on power when cool with no saver, and SMART otherwise.
     */
    enum class Plan {
        PAUSE,
        CONTINUOUS,
        SMART,
    }

    /** One location fix. */
    data class Fix(
        val atMs: Long,
        val lat: Double,
        val lon: Double,
        val accM: Float,
        val speedMps: Float? = null,
    )

    /** Quiet count after a full listen: reset on a new species, capped at 2 on any species. */
    fun afterFull(quiet: Int, newSpecies: Boolean, anySpecies: Boolean): Int = when {
        /**
         * Any new species restarts the quiet count, so the next wait drops to one minute.
         */
        newSpecies -> 0
        /**
         * Hearing known species caps the count at 2, so the wait stays at five minutes at most.
         * For example, quiet 3 becomes 2.
         */
        anySpecies -> minOf(quiet + 1, 2)
        else -> quiet + 1
    }

    /** Saver on, low battery off power, or hot. */
    fun saving(p: PhoneState): Boolean =
        p.saver || !p.onPower && p.batteryPct < LOW_PCT || p.thermal >= HOT

    /** Low RAM or slow perch. */
    fun weak(p: PhoneState): Boolean = p.lowRam || p.perchMs > SLOW_PERCH_MS

    /**
     * The vehicle check comes first, so a plugged-in phone still pauses while moving.
     */
    fun plan(p: PhoneState, inVehicle: Boolean): Plan = when {
        inVehicle -> Plan.PAUSE
        p.onPower && p.thermal < HOT && !p.saver -> Plan.CONTINUOUS
        else -> Plan.SMART
    }

    /**
     * Saving always waits the maximum. A weak phone doubles the interval up to the cap: quiet 1
     * gives 240_000, and quiet 4 gives min(1_200_000, 600_000) = 600_000.
     */
    fun waitMs(quiet: Int, p: PhoneState): Long = when {
        saving(p) -> MAX_WAIT_MS
        weak(p) -> minOf(intervalMs(quiet) * 2, MAX_WAIT_MS)
        else -> intervalMs(quiet)
    }

    /**
     * A saving phone never gets a full listen, even past the 30-minute safety span.
     */
    fun fullNeeded(quiet: Int, sinceFullMs: Long, p: PhoneState): Boolean =
        !saving(p) && (quiet <= 0 || sinceFullMs >= SAFETY_FULL_MS)

    /**
     * Two frames only when the phone is neither saving nor weak.
     */
    fun burstFrames(p: PhoneState): Int = if (!saving(p) && !weak(p)) 2 else 1

    /** Adds [f] to the fix history, keeping the last 20 fixes of the ten minutes before it. */
    fun keep(fixes: List<Fix>, f: Fix): List<Fix> {
        // A rejected fix returns the history unchanged and unpruned.
        if (f.accM > FIX_MAX_ACC_M) return fixes
        // The ten-minute window is measured from the new fix's time, not the current clock.
        return (fixes + f).filter { f.atMs - it.atMs <= 600_000L }.takeLast(20)
    }

    /**
     * True when a recent fix reports vehicle speed, or when the recent fixes
     * span at least 45 s and moved clearly beyond their accuracy at vehicle speed.
     */
    fun vehicle(all: List<Fix>, nowMs: Long): Boolean {
        // The 0..range drops fixes stamped after nowMs, along with those older than five minutes.
        val recent = all.filter { nowMs - it.atMs in 0..VEHICLE_LOOK_MS }.sortedBy { it.atMs }
        if (recent.isEmpty()) return false
        val last = recent.last()
        // Reported speed only counts on a fix at most two minutes old, and a missing speed counts
        // as 0.
        if (nowMs - last.atMs <= 120_000L && (last.speedMps ?: 0f) > VEHICLE_MPS) return true
        val first = recent.first()
        val spanS = (last.atMs - first.atMs) / 1000.0
        // Spans under 45 s are too short to judge displacement.
        if (spanS < 45.0) return false
        val dist = meters(first.lat, first.lon, last.lat, last.lon)
        // For example, with accuracies 20 and 30 m over 60 s and 700 m, 700 > 250 and 11.7 m/s >
        // 7, so the result is true.
        return dist > first.accM + last.accM + 200 && dist / spanS > VEHICLE_MPS
    }

    /** Haversine distance in metres. */
    fun meters(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        // Half-angle differences in radians, as the haversine formula needs.
        val dLat = (lat2 - lat1) * PI / 180 / 2
        val latTerm = sin(dLat) * sin(dLat)
        val cosTerm = cos(lat1 * PI / 180) * cos(lat2 * PI / 180)
        val dLon = (lon2 - lon1) * PI / 180 / 2
        // minOf clamps rounding overshoot so asin stays in its domain. 6_371_000 is the mean Earth
        // radius.
        return 2 * 6_371_000.0 * asin(sqrt(minOf(1.0, latTerm + cosTerm * sin(dLon) * sin(dLon))))
    }

    /**
     * Unlike afterFull, a quiet probe never caps the count.
     */
    fun afterQuietProbe(quiet: Int): Int = quiet + 1

    /**
     * Quiet 0 (or negative) waits 1 min, 1 waits 2 min, 2–3 wait 5 min, and 4 or more wait 10 min.
     */
    fun intervalMs(quiet: Int): Long = when {
        quiet <= 0 -> 60_000L
        quiet <= 1 -> 120_000L
        quiet <= 3 -> 300_000L
        else -> MAX_WAIT_MS
    }

    /** A probe's silence is believed unless it missed too often recently. */
    fun probeTrusted(misses: Int, sinceLastMissMs: Long): Boolean =
        misses < PROBE_MISSES_MAX ||
            sinceLastMissMs > PROBE_DISTRUST_MS
}
