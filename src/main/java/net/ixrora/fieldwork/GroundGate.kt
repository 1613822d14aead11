/*
 * Keeps one Boolean in the private "field" prefs. note writes it from sync replies, and open reads
 * it, including when App passes it to the kit at startup.
 */
package net.ixrora.fieldwork

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONObject

/** FieldWork's GROUND-split gate: open when the last reply listed "fieldwork" in `games`,
 *  remembered in prefs.
 */
object GroundGate {
    private fun prefs(ctx: Context): SharedPreferences = ctx.getSharedPreferences("field", Context.MODE_PRIVATE)
    fun open(ctx: Context): Boolean = prefs(ctx).getBoolean("ground_split", false)
    fun note(ctx: Context, reply: JSONObject) {
        val roster = reply.optJSONArray("games")
        // A missing or non-array "games" counts as not listed and closes the gate.
        val inRoster = roster != null && (0 until roster.length()).any { roster.optString(it) == "fieldwork" }
        // Prefs are written only when the value actually changes.
        if (inRoster != open(ctx)) prefs(ctx).edit().putBoolean("ground_split", inRoster).apply()
    }
}
