/*
 * Keeps one best location fix for the app and publishes it as a latitude/longitude flow. Fixes
 * come from last-known locations read by get and from named update watches, and every one of them
 * passes through offer. offer decides whether the new fix replaces the held one, and it forwards
 * each fix to Phone for vehicle detection. Watches are kept in a map keyed by caller name, so
 * start does nothing for a name already present until stop for that name removes and unregisters
 * it. Nothing is read unless a location permission is already granted.
 */
package net.ixrora.birderlands.listen

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.location.LocationRequest
import android.os.Build
import android.os.Looper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The one shared source of "where I am".
 *
 * It never asks for permission: everything here only reads location when the
 * permission is already granted, so calling it never pops a dialog. Callers
 * start and stop named watches; each keeps its own listener.
 */
object Here {
    /** Cached fix older than this is treated as "place unknown", not "here". */
    const val STALE_MS = 10 * 60_000L

    /** The best fix seen so far. */
    @Volatile private var best: Location? = null

    /** The best fix as (lat, lon), or null until there is one. */
    private val _now = MutableStateFlow<Pair<Double, Double>?>(null)
    /**
     * Read-only view for collectors; it changes only when offer accepts a fix, not on every fix
     * received.
     */
    val now: StateFlow<Pair<Double, Double>?> = _now.asStateFlow()

    /** Live listeners, keyed by who asked for updates. */
    private val listeners = HashMap<String, LocationListener>()

    /** Is location *granted* — checked, never asked for. */
    fun allowed(ctx: Context): Boolean = listOf(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
    ).any { ctx.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }

    /**
     * Fold a fix in: it replaces the best one if it is more than 30 s newer,
     * or not more than 30 s older and more accurate.
     */
    @Synchronized private fun offer(l: Location?) {
        if (l == null) return
        val b = best
        // Example with a held fix at t=100000 and 20 m accuracy: a fix at 120000 with 10 m
        // replaces it (within the window, more accurate); a fix at 140000 with 50 m replaces it
        // (over 30 s newer); a fix at 60000 with 5 m is kept out (40 s older). Rejected fixes
        // still reach Phone.onFix below.
        if (b == null || l.time > b.time + 30_000L ||
            (l.time >= b.time - 30_000L && l.accuracy < b.accuracy)
        ) {
            best = l
            _now.value = l.latitude to l.longitude
        }
        // every fix also goes to the phone's vehicle detection
        Phone.onFix(l)
    }

    /** The best fix, or null if not granted or none was ever had. */
    fun get(ctx: Context): Pair<Double, Double>? {
        // Returns null without permission even when a fix is already held from earlier.
        if (!allowed(ctx)) return null
        val lm = ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only enabled providers are asked; a throwing lookup becomes null, which offer ignores.
        for (provider in lm.getProviders(true)) {
            offer(runCatching { lm.getLastKnownLocation(provider) }.getOrNull())
        }
        // May return a fix from a watch rather than any last-known just read, since offer keeps
        // whichever wins.
        return best?.let { it.latitude to it.longitude }
    }

    /** How old the fix we're holding is, or null if we hold none. */
    fun ageMs(ctx: Context): Long? {
        get(ctx)   // fold in the freshest last-known before aging it
        val b = best ?: return null
        // Age is measured against the fix's own wall-clock time.
        return System.currentTimeMillis() - b.time
    }

    /** The fix from [get], but only if it is no older than [STALE_MS]. */
    fun fresh(ctx: Context): Pair<Double, Double>? {
        val p = get(ctx) ?: return null
        // A missing age counts as infinitely old, so it yields null. A 9-minute-old fix is
        // returned; an 11-minute-old one is not.
        return if ((ageMs(ctx) ?: Long.MAX_VALUE) <= STALE_MS) p else null
    }

    /** The app's session-long coarse watch, every 30 s. */
    fun start(ctx: Context) = start(ctx, who = "app", everyMs = 30_000L, everyM = 0f, gps = false)

    /** A GPS watch every 10 s while the map is shown, released when it closes. */
    fun mapShown(ctx: Context, shown: Boolean) {
        // Calling with true while the map watch already runs does nothing, because the "map" key
        // is present.
        if (shown) start(ctx, who = "map", everyMs = 10_000L, everyM = 0f, gps = true)
        else stop(ctx, who = "map")
    }

    /** A coarse watch once a minute while listening. */
    fun startListening(ctx: Context) = start(ctx, who = "listen", everyMs = 60_000L, everyM = 0f, gps = false)

    @Synchronized private fun start(ctx: Context, who: String, everyMs: Long, everyM: Float, gps: Boolean) {
        // A name already watching returns early, so new intervals for that name take effect only
        // after stop.
        if (who in listeners || !allowed(ctx)) return
        get(ctx)   // whatever the OS told us while we were away arrives now
        val lm = ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // One listener per name is shared by all its providers, so a single removeUpdates in stop
        // ends them all.
        val listener = LocationListener { offer(it) }
        // GPS when asked for; otherwise fused (API 31+) and network
        val usable = (if (gps) listOf(LocationManager.GPS_PROVIDER)
            else if (Build.VERSION.SDK_INT >= 31) listOf("fused", LocationManager.NETWORK_PROVIDER)
            else listOf(LocationManager.NETWORK_PROVIDER))
            .filter { runCatching { lm.isProviderEnabled(it) }.getOrDefault(false) }
        // when none of them is enabled, ride passively on fixes other apps get
        val providers = usable.ifEmpty { listOf(LocationManager.PASSIVE_PROVIDER) }
        // Each request is wrapped on its own, so a provider that throws is skipped and the others
        // still register.
        for (p in providers) runCatching {
            // GPS and passive always use the older looper overload, even on API 31+; only fused
            // and network get a LocationRequest.
            if (Build.VERSION.SDK_INT >= 31 && p != LocationManager.GPS_PROVIDER &&
                p != LocationManager.PASSIVE_PROVIDER
            ) {
                // API 31+: request with balanced power accuracy
                val req = LocationRequest.Builder(everyMs)
                    .setMinUpdateDistanceMeters(everyM)
                    .setQuality(LocationRequest.QUALITY_BALANCED_POWER_ACCURACY)
                    .build()
                // Callbacks run on the main thread's executor, like the looper path below.
                lm.requestLocationUpdates(p, req, ctx.mainExecutor, listener)
            } else @Suppress("DEPRECATION") lm.requestLocationUpdates(p, everyMs, everyM, listener, Looper.getMainLooper())
        }
        // The name is recorded even if every request failed, so a repeat start with it stays a
        // no-op until stop.
        listeners[who] = listener
    }

    /** Stop the app's and the map's watches. */
    fun stop(ctx: Context) { stop(ctx, "app"); stop(ctx, "map") }

    /** Stop the listening watch. */
    fun stopListening(ctx: Context) = stop(ctx, who = "listen")

    @Synchronized private fun stop(ctx: Context, who: String) {
        // Stopping an unknown name does nothing. The entry is removed before unregistering, so it
        // is forgotten even if removal throws.
        val l = listeners.remove(who) ?: return
        runCatching {
            val lm = ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            lm.removeUpdates(l)
        }
    }
}
