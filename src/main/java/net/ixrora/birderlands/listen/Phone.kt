/*
 * Reads device conditions into the engine's PhoneState and measures battery drain per mode.
 * Location fixes arrive from Here through onFix and are kept as a short list via SmartListen,
 * which inVehicle checks. Drain measurement needs costStart and then costStop with the same mode
 * string. Start puts the time and charge counter in an in-memory map; stop takes that entry out,
 * reads the counter again, and blends the drop into a per-mode rate in the "battery" preferences.
 * mahPerHour, pctPerHour and costLine read that rate back, with capacityMah supplying the capacity
 * it keeps there.
 */
package net.ixrora.birderlands.listen

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.location.Location
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import net.ixrora.birderlands.engine.BatteryCost
import net.ixrora.birderlands.engine.PhoneState
import net.ixrora.birderlands.engine.SmartListen
import net.ixrora.birderlands.kit.R
import net.ixrora.birderlands.tr

/**
 * The phone's conditions, read for the engine: power, battery, thermal state,
 * perch time and movement, plus per-mode battery drain accounting.
 */
object Phone {
    /** Running average of perch durations. */
    @Volatile var perchMs: Long = 0L
        /**
         * Only notePerch changes it; state copies it into each PhoneState.
         */
        private set

    /** Blends a new perch length into the average, weighted 3:1 toward the old value. */
    fun notePerch(ms: Long) {
        // Example: with an average of 60000 and a new perch of 20000, the result is
        // (180000+20000)/4 = 50000. The division is on integers, so it truncates. While the
        // average is 0, the next value is taken as is.
        perchMs = if (perchMs == 0L) ms else (perchMs * 3 + ms) / 4
    }

    /** Battery prefs: kept capacity and measured mAh/h per mode. */
    private fun prefs(ctx: Context): SharedPreferences =
        ctx.getSharedPreferences("battery", Context.MODE_PRIVATE)

    /** Battery charge counter in µAh, or 0 when it can't be read. */
    private fun counterUah(ctx: Context) = runCatching {
        // The property can return Long.MIN_VALUE when unsupported; every non-positive value
        // becomes 0, which callers read as "no reading".
        ctx.getSystemService(BatteryManager::class.java).getLongProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER)
    }.getOrDefault(0L).takeIf { it > 0 && it != Long.MIN_VALUE } ?: 0L

    /** Recent fixes, kept by SmartListen for vehicle detection. */
    private var fixes: List<SmartListen.Fix> = emptyList()

    /** Adds a location fix to the recent fixes; accuracy defaults to 999 m, speed to none. */
    @Synchronized fun onFix(l: Location) {
        val f = SmartListen.Fix(l.time, l.latitude, l.longitude,
            if (l.hasAccuracy()) l.accuracy else 999f,
            if (l.hasSpeed()) l.speed else null)
        // SmartListen.keep decides which fixes stay; the whole list is replaced under this
        // object's lock.
        fixes = SmartListen.keep(fixes, f)
    }

    /** Whether the recent fixes look like travel in a vehicle at [now]. */
    @Synchronized fun inVehicle(now: Long = System.currentTimeMillis()): Boolean {
        // The time is a parameter so a caller can judge the fixes against a chosen instant.
        return SmartListen.vehicle(fixes, now)
    }

    // ── drain accounting ─────────────────────────────────────────────────
    //
    // counterUah is how much charge the battery has left, in µAh. A run's
    // cost is the drop in that counter between its start and its stop.
    private val runs = HashMap<String, Pair<Long, Long>>()

    /**
     * The battery capacity, estimated from the charge counter and the battery
     * level. The highest plausible value (800–20000 mAh) ever seen is kept.
     */
    fun capacityMah(ctx: Context): Double {
        // With no counter reading, a 0 goes into the estimate.
        val seen = BatteryCost.capacityMah(counterUah(ctx), state(ctx).batteryPct)
        val known = prefs(ctx).getFloat("capacity", 0f).toDouble()
        // Stored capacity never decreases. With 4000 kept, a reading of 3900 returns 4000
        // unchanged, and 25000 is out of range, so 4000 again. With nothing kept and no plausible
        // reading, 0.0 is returned, which pctPerHour treats as no capacity.
        if (seen in 800.0..20000.0 && seen > known) prefs(ctx).edit().putFloat("capacity", seen.toFloat()).apply()
        return maxOf(known, if (seen in 800.0..20000.0) seen else 0.0)
    }

    /** A run of [mode] just began: note the charge counter. */
    @Synchronized fun costStart(ctx: Context, mode: String) {
        // A run that starts on power, or without a counter reading, is not measured, and any
        // pending run for that mode is discarded.
        val uah = counterUah(ctx)
        // no reading, or on power: no run
        if (uah > 0 && !state(ctx).onPower) runs[mode] = System.currentTimeMillis() to uah
        else runs.remove(mode)
    }

    /** The same run just ended — measure its drain and blend it into the stored rate. */
    @Synchronized fun costStop(ctx: Context, mode: String) {
        // A stop with no matching start is ignored.
        val (t0, uah0) = runs.remove(mode) ?: return
        val uah1 = counterUah(ctx)
        // If the counter can't be read at stop, the run is dropped without storing anything.
        if (uah1 <= 0) return
        // Example: 3,000,000 µAh at start and 2,950,000 at stop gives 50.0 mAh.
        val drainedMah = (uah0 - uah1) / 1000.0
        // A stored -1 means no rate yet, so the first run passes a null prior.
        val prior = prefs(ctx).getFloat("mah_$mode", -1f).takeIf { it >= 0 }?.toDouble()
        // blend receives the prior rate, the drained mAh and the elapsed ms; only a non-null
        // result is saved.
        BatteryCost.blend(prior, drainedMah, System.currentTimeMillis() - t0)
            ?.let { prefs(ctx).edit().putFloat("mah_$mode", it.toFloat()).apply() }
    }

    /** The rate for a mode on this phone: measured if known, else the default, else 0. */
    fun mahPerHour(ctx: Context, mode: String): Double =
        prefs(ctx).getFloat("mah_$mode", -1f).takeIf { it >= 0 }?.toDouble() ?: BatteryCost.DEFAULT_MAH[mode] ?: 0.0

    /** What a mode costs per hour as a share of the battery, or null without a capacity. */
    fun pctPerHour(ctx: Context, mode: String): Double? {
        // This may also persist a newly seen capacity as a side effect.
        val cap = capacityMah(ctx)
        return if (cap > 0) BatteryCost.pctPerHour(mahPerHour(ctx, mode), cap) else null
    }

    /** The localised cost line for a mode, or null when no percentage can be computed. */
    fun costLine(ctx: Context, mode: String): String? {
        val p = pctPerHour(ctx, mode) ?: return null
        return tr(R.string.battery_cost_hour, fmt(p))
    }

    /** A percentage: one decimal below 1, none from 1 up. */
    fun fmt(pct: Double) = if (pct < 1.0) "%.1f".format(pct) else "%.0f".format(pct)

    /**
     * Registering a null receiver returns the last sticky battery broadcast without subscribing,
     * or null if that fails.
     */
    fun state(ctx: Context): PhoneState {
        val intent = runCatching {
            ctx.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        }.getOrNull()
        // Any non-zero plug type counts as plugged.
        val plugged = (intent?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) ?: 0) != 0
        val level = intent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = intent?.getIntExtra(BatteryManager.EXTRA_SCALE, 100) ?: 100
        // Example: level 45 on scale 50 gives 90. A missing or bad reading is taken as 100.
        val pct = if (level < 0 || scale <= 0) 100 else level * 100 / scale

        val pm = ctx.getSystemService(PowerManager::class.java)
        // cheap reads only: API gates, catches, defaults
        val thermal = if (Build.VERSION.SDK_INT >= 29)
            // Below API 29, or on failure, the thermal status is 0.
            runCatching { pm.currentThermalStatus }.getOrDefault(0) else 0
        val lowram = runCatching {
            ctx.getSystemService(ActivityManager::class.java).isLowRamDevice
        }.getOrDefault(false)

        // The arguments are positional, so their order must match PhoneState's constructor.
        return PhoneState(
            plugged,
            pct,
            runCatching { pm.isPowerSaveMode }.getOrDefault(false),
            thermal,
            lowram,
            perchMs,
        )
    }

    /** Whether the screen is interactive; assumed on when it can't be read. */
    fun screenOn(ctx: Context): Boolean =
        runCatching { ctx.getSystemService(PowerManager::class.java).isInteractive }
            .getOrDefault(true)

    /** Big downloads only on an unmetered network while on power. */
    fun bigDownloadOk(ctx: Context): Boolean =
        !metered(ctx) && state(ctx).onPower

    /** Whether the active network is metered; fails closed (metered) when it can't be read. */
    fun metered(ctx: Context): Boolean = runCatching {
        // bigDownloadOk relies on the metered default, so an unreadable network blocks big
        // downloads.
        ctx.getSystemService(ConnectivityManager::class.java).isActiveNetworkMetered
    }.getOrDefault(true)

}
