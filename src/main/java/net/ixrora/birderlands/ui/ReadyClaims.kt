/*
 * Makes a first read of the patch state through PatchesApi after optional preparation steps. It
 * also counts the cells whose claim is "ok" or "queue".
 */
package net.ixrora.birderlands.ui

import android.content.Context
import net.ixrora.birderlands.data.PatchesApi
import org.json.JSONObject

/** A first read of the patch state. */
object ReadyClaims {
    /** Leaves contests mode if active, syncs the days, then returns the /ready result;
     *  each step's failure is swallowed, and null is returned if reading fails. */
    fun load(ctx: Context): org.json.JSONObject? = runCatching {
        // Each inner runCatching keeps a failed mode or sync call from stopping the read that
        // follows.
        if (Mode.contests(ctx)) runCatching { PatchesApi.mode(ctx, true) }
        runCatching { PatchesApi.syncDays(ctx) }
        PatchesApi.ready()
    }.getOrNull()

    /** How many cells this read finds held (ok|queue). */
    fun count(o: org.json.JSONObject?): Int =
        o?.optJSONArray("cells")?.let { a ->
            (0 until a.length()).count {
                val c = a.getJSONObject(it).optString("claim")
                // A cell without a claim gives an empty string and is not counted. A null input or
                // a missing cells array gives 0.
                c in setOf("ok", "queue")
            }
        } ?: 0
}
