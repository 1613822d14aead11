/*
 * Stores the contests-or-calm choice in "mode" prefs, mirrors it into Tok.palette and reports it
 * to the server on a background thread guarded by a "told" flag. set and startInBirds write the
 * choice and clear told, then tell sends it if the user has joined Beta; load reapplies the
 * palette and retries a pending report. The crown settings keep per-crown intro and notification
 * flags in the same prefs, and claimed raises the in-memory askMajesty flow once, for the UI to
 * offer majesty notifications.
 */
package net.ixrora.birderlands.ui

import android.content.Context

import kotlinx.coroutines.flow.MutableStateFlow

import net.ixrora.birderlands.Kit
import net.ixrora.birderlands.data.PatchesApi
import net.ixrora.birderlands.net.Beta

/** The map's mode — "contests" or calm, kept in "mode" prefs and off by default. The
 *  server hears about a change once, for beta users. Also carries the intro and
 *  notification settings of the two crowns, majesty and beauty. */
object Mode {
    private fun prefs(ctx: Context) = ctx.getSharedPreferences("mode", Context.MODE_PRIVATE)

    fun contests(ctx: Context): Boolean = prefs(ctx).getBoolean("contests", false)

    /** A mode has been stored. */
    fun asked(ctx: Context): Boolean = prefs(ctx).contains("contests")

    fun set(ctx: Context, on: Boolean) {
        // Clearing told here makes the following tell send the new value even if an earlier one
        // was already sent.
        prefs(ctx).edit().putBoolean("contests", on).putBoolean("told", false).apply()
        Tok.palette = if (on) Kit.config.contestPalette else Kit.config.calmPalette
        tell(ctx)
    }

    /** Tells the server the mode if it hasn't heard yet; a failure leaves it untold for the next call. */
    fun tell(ctx: Context) {
        // A missing told reads as true, so nothing is sent before a mode is stored. For users
        // outside Beta told stays false, so the report goes out on a later call once they join.
        if (prefs(ctx).getBoolean("told", true) || !Beta.joined(ctx)) return
        val app = ctx.applicationContext
        // One report at a time, each sending the mode stored when it goes out; told is set only
        // if no newer mode was stored meanwhile.
        Thread {
            synchronized(this) {
                runCatching {
                    val on = contests(app)
                    PatchesApi.mode(app, on)
                    if (contests(app) == on) prefs(app).edit().putBoolean("told", true).apply()
                } // failures are ignored
            }
        }.start()
    }

    // ── the crowns: intros and notifications ──

    fun introSeen(ctx: Context, majesty: Boolean): Boolean =
        prefs(ctx).getBoolean(if (majesty) "intro_majesty" else "intro_beauty", false)
    fun notifyOn(ctx: Context, majesty: Boolean): Boolean {
        val key = if (majesty) "notify_majesty" else "notify_beauty"
        // A stored choice wins; without one, majesty stays off and beauty follows the config's
        // calm default.
        if (prefs(ctx).contains(key)) return prefs(ctx).getBoolean(key, false)
        if (majesty) return false
        return Kit.config.calmNotifyDefault(ctx)
    }

    /** The crown was just claimed: if majesty notifications are still off, offer them once. */
    fun claimed(ctx: Context) {
        if (!notifyOn(ctx, true) && !prefs(ctx).getBoolean("asked_majesty_notify", false)) {
            // The asked flag is persisted before the flow is raised, so the offer comes at most
            // once, even across restarts that reset askMajesty to false.
            prefs(ctx).edit().putBoolean("asked_majesty_notify", true).apply()
            askMajesty.value = true
        }
    }

    fun setNotify(ctx: Context, majesty: Boolean, on: Boolean) {
        prefs(ctx).edit().putBoolean(if (majesty) "notify_majesty" else "notify_beauty", on).apply()
    }

    /** Set when majesty notifications should be offered to the user. */
    val askMajesty = MutableStateFlow(false)

    fun introDone(ctx: Context, majesty: Boolean) {
        prefs(ctx).edit().putBoolean(if (majesty) "intro_majesty" else "intro_beauty", true).apply()
    }

    /** If no mode was stored yet, stores the calm one and tells the server. */
    fun startInBirds(ctx: Context) {
        if (!asked(ctx)) {
            prefs(ctx).edit().putBoolean("contests", false).putBoolean("told", false).apply()
            tell(ctx)
        }
    }

    /** Applies the stored mode's palette and tells the server if it hasn't heard. */
    fun load(ctx: Context) {
        Tok.palette = if (contests(ctx)) Kit.config.contestPalette else Kit.config.calmPalette
        tell(ctx)
    }
}
