/*
 * Keeps unlocked keys as one string set in private preferences; add rewrites the whole set.
 */
package net.ixrora.birderlands.ui

import android.content.Context

// The keys of unlocked hidden lands, kept in local preferences.
object HiddenLand {
  private fun prefs(ctx: Context) =
    ctx.getSharedPreferences("hidden-land", Context.MODE_PRIVATE)

  fun has(ctx: Context, key: String): Boolean =
    prefs(ctx).getStringSet("keys", emptySet())!!.contains(key)

  fun add(ctx: Context, key: String) {
    // Copied into a new set, since the stored set must not be changed in place.
    val keys = prefs(ctx).getStringSet("keys", emptySet())!!.toMutableSet()
    keys.add(key)
    prefs(ctx).edit().putStringSet("keys", keys).apply()
  }
}
