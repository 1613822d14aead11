/*
 * Decides the camera pitch from a "tilt" flag in the shared "map" prefs and from the system's
 * battery saver: pitch gives 45 only when the flag is on (default true) and the saver is off, and
 * 0 otherwise.
 */
package net.ixrora.birderlands.ui

import android.content.Context
import android.os.PowerManager

/** 3-D tilt — a "map" pref, default ON; it yields silently in Power saver. */
object MapTilt {
    private fun prefs(ctx: Context) = ctx.getSharedPreferences("map", Context.MODE_PRIVATE)
    fun wanted(ctx: Context): Boolean = prefs(ctx).getBoolean("tilt", true)
    fun set(ctx: Context, on: Boolean) {
        prefs(ctx).edit().putBoolean("tilt", on).apply()
    }
    /**
     * Reads false when no PowerManager is returned, so tilt is then kept.
     */
    fun saving(ctx: Context): Boolean =
        (ctx.getSystemService(Context.POWER_SERVICE) as? PowerManager)
            ?.isPowerSaveMode == true
    /** The pitch the pref (and the power state) ask for right now — 45° tilt, or flat ground. */
    fun pitch(ctx: Context): Double = if (wanted(ctx) && !saving(ctx)) MAP_TILT else 0.0
}
