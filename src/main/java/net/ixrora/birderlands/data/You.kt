/*
 * Reads the account name from the private "you" prefs, falling back to "you" when it is missing or
 * blank.
 */
package net.ixrora.birderlands.data

/**
 * Who "you" is in the UI: the account name stored in prefs.
 *
 * Unset or blank prefs = "you".
 */
object You {
    fun me(ctx: android.content.Context): String =
        ctx.getSharedPreferences("you", android.content.Context.MODE_PRIVATE)
            .getString("account", null)?.takeIf { it.isNotBlank() } ?: "you"
}
