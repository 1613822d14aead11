/*
 * Tracks the device location and GNSS satellite status between start and stop. start clears the
 * old state and seeds a fix from a recent cached location. It then listens to the enabled gps and
 * network providers and, with fine permission, to satellite status. Every location goes through
 * keep, which sets now and here and writes the fix to the "fix" preferences that last reads back.
 * start always calls stop first, so only one listener and one callback are registered at a time.
 */
package net.ixrora.fieldwork.sense

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.GnssStatus
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import net.ixrora.birderlands.engine.macro.Grid
import net.ixrora.fieldwork.engine.Fix

// Keeps a running location request while started; every fix becomes a cell,
// timestamped, and is persisted so the last one is available on the next start.
object Fixes {
    /**
     * Kept so that stop can unregister exactly what start registered.
     */
    private var listener: LocationListener? = null
    private var gnss: GnssStatus.Callback? = null

    @Volatile var now: Fix? = null
        private set

    /** Raw position behind [now]; kept in memory only. */
    @Volatile var here: Pair<Double, Double>? = null
        private set

    /** Satellite count, number used in fix and best C/N0 from the GNSS status. */
    @Volatile var sky: Got.Value? = null
        private set

    /** Loads the last persisted fix, or null if none was stored. */
    fun last(ctx: Context): Fix? {
        // Latitude and longitude are stored as strings so the full Double survives, since
        // preferences have no double type. An accuracy of -1 reads back as null, and a missing
        // time reads back as 0.
        val p = ctx.getSharedPreferences("fix", Context.MODE_PRIVATE)
        val cell = p.getString("cell", null) ?: return null
        return Fix(
            cell,
            lat = p.getString("lat", null)?.toDoubleOrNull(),
            lng = p.getString("lng", null)?.toDoubleOrNull(),
            accM = p.getInt("acc", -1).takeIf { it >= 0 },
            at = p.getLong("at", 0),
        )
    }

    private fun keep(ctx: Context, l: Location) {
        // Accuracy is truncated to whole metres, and the time is the location's own timestamp, not
        // the current clock.
        val f = Fix(Grid.cell(l.latitude, l.longitude),
            lat = l.latitude, lng = l.longitude,
            accM = if (l.hasAccuracy()) l.accuracy.toInt() else null,
            at = l.time)
        now = f; here = l.latitude to l.longitude
        // apply() writes in the background, so a read of last right after may still see the
        // previous fix.
        ctx.getSharedPreferences("fix", Context.MODE_PRIVATE).edit()
            .putString("cell", f.cell).putLong("at", f.at)
            .putInt("acc", f.accM ?: -1)
            .putString("lat", l.latitude.toString())
            .putString("lng", l.longitude.toString())
            .apply()
    }

    @SuppressLint("MissingPermission")
    fun start(ctx: Context) {
        stop(ctx)
        // Clears now and sky so a stale fix or sky count from an earlier run is not reported. here
        // is not cleared.
        now = null; sky = null
        // Without coarse permission, nothing is registered and now stays null.
        if (ctx.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
            != PackageManager.PERMISSION_GRANTED) return
        val lm = ctx.getSystemService(LocationManager::class.java)
        // Use the newest cached fix only if it is less than two minutes old.
        val cached = listOf("gps", "network")
            .mapNotNull { runCatching { lm.getLastKnownLocation(it) }.getOrNull() }
            .filter { System.currentTimeMillis() - it.time < 120_000L }
            .maxByOrNull { it.time }
        if (cached != null) keep(ctx, cached)

        // Ongoing updates every second, with no minimum distance.
        val listener = LocationListener { keep(ctx, it) }
        this.listener = listener
        val mainLooper = Looper.getMainLooper()
        listOf("gps", "network").forEach { p ->
            if (runCatching { lm.isProviderEnabled(p) }.getOrDefault(false))
                runCatching { lm.requestLocationUpdates(p, 1000L, 0f, listener, mainLooper) }
        }

        // Sky: only with fine location permission.
        if (ctx.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED) return
        val cb = object : GnssStatus.Callback() {
            override fun onSatelliteStatusChanged(s: GnssStatus) {
                // Satellites counted per constellation.
                val cons = HashMap<String, Double>()
                var used = 0; var best = 0f
                for (k in 0 until s.satelliteCount) {
                    val name = when (s.getConstellationType(k)) {
                        GnssStatus.CONSTELLATION_GPS -> "gps"
                        GnssStatus.CONSTELLATION_GLONASS -> "glonass"
                        GnssStatus.CONSTELLATION_GALILEO -> "galileo"
                        GnssStatus.CONSTELLATION_BEIDOU -> "beidou"
                        GnssStatus.CONSTELLATION_QZSS -> "qzss"
                        GnssStatus.CONSTELLATION_SBAS -> "sbas"
                        else -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && s.getConstellationType(k) == GnssStatus.CONSTELLATION_IRNSS) "navic" else "other"
                    }
                    // For example, 8 GPS and 5 Galileo satellites give {gps=8.0, galileo=5.0}.
                    cons[name] = (cons[name] ?: 0.0) + 1.0
                    if (s.usedInFix(k)) used++
                    best = maxOf(best, s.getCn0DbHz(k))
                }
                // With no satellites, best stays 0 and empty is true. The "used" and "best_cn0"
                // entries are merged in after the constellation counts.
                sky = Got.Value(s.satelliteCount.toDouble(),
                    empty = s.satelliteCount == 0,
                    extra = cons + mapOf("used" to used.toDouble(), "best_cn0" to best.toDouble()))
            }
        }
        gnss = cb
        // The Handler on the main looper delivers satellite callbacks on the main thread.
        runCatching { lm.registerGnssStatusCallback(cb, Handler(mainLooper)) }
    }

    fun stop(ctx: Context) {
        val lm = ctx.getSystemService(LocationManager::class.java)
        // Each removal is skipped when its field is null, so stop can run before any start.
        // Failures from LocationManager are swallowed.
        listener?.let { runCatching { lm.removeUpdates(it) } }; listener = null
        gnss?.let { runCatching { lm.unregisterGnssStatusCallback(it) } }; gnss = null
    }
}
