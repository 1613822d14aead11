/*
 * Keeps a single helped handle, plus the time it was set, in the "help" preferences file. ask
 * overwrites any earlier handle, stop clears both keys, and helping reads the handle back.
 */
package net.ixrora.birderlands.data

import android.content.Context
import android.content.SharedPreferences

/** The one handle the user is helping, or nothing. */
object HelpLinks {
    private fun prefs(ctx: Context): SharedPreferences =
        ctx.getSharedPreferences("help", Context.MODE_PRIVATE)

    /** Who you are helping, null if no one. */
    fun helping(ctx: Context): String? =
        prefs(ctx).getString("helping", null)

    /** Store the handle, trimmed and without a leading @, and the time
     *  it was asked. */
    fun ask(ctx: Context, handle: String) {
        // Trimming runs before the prefix is removed, so " @ab " is stored as "ab"; only one
        // leading @ is dropped.
        prefs(ctx).edit()
            .putString("helping", handle.trim().removePrefix("@"))
            .putLong("asked", System.currentTimeMillis())
            .apply()
    }

    /** Forget the handle and the time it was asked. */
    fun stop(ctx: Context) {
        prefs(ctx).edit().remove("helping").remove("asked").apply()
    }
}
