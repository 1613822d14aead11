/*
 * Wraps the server's level-game endpoints: each function builds a small JSON body, sends it
 * through `call` or a plain GET, and returns the reply object mostly as is. `search` and `view`
 * reshape replies into Kotlin types and fall back to empty when the expected key is missing.
 * `ensureHome` chains `me`, `MutesApi.lastPlace` and the home endpoint. It uses a private
 * preferences flag so that it stops doing work once home is known to be set.
 */
package net.ixrora.birderlands.data

import android.content.Context
import net.ixrora.birderlands.engine.macro.Grid
import net.ixrora.birderlands.net.Server
import org.json.JSONArray
import org.json.JSONObject

/**
 * The level-game surface of the server. Requests with a body are POSTed as
 * UTF-8 JSON; the rest are plain GETs.
 */
object LevelsApi {

    /**
     * Encodes the body as UTF-8 and POSTs it. When no body is given, an empty JSON object is sent.
     */
    private fun call(path: String, o: JSONObject = JSONObject()): JSONObject =
        Server.call("POST", path, o.toString().toByteArray())

    fun me(): JSONObject = Server.call("GET", "/api/levels/me")

    fun team(): JSONObject = Server.call("GET", "/api/levels/team")

    fun showOnTeam(on: Boolean): JSONObject = call("/api/levels/team/show", JSONObject().put("on", on))

    /** Towns matching [q]; empty when the reply has none. */
    fun search(q: String): JSONArray =
        call("/api/levels/search", JSONObject().put("q", q)).optJSONArray("towns") ?: JSONArray()

    /**
     * Posts a town id, while `ensureHome` posts a cell id to the same path.
     */
    fun setHome(town: Long): JSONObject =
        call("/api/levels/home", JSONObject().put("town", town))

    /** Report [cell] to the server. */
    fun cell(cell: String): JSONObject =
        call("/api/levels/cell", JSONObject().put("cell", cell))

    /** Tap [cell] on [level]. */
    fun tap(level: String, cell: String): JSONObject =
        call("/api/levels/tap", JSONObject().put("level", level).put("cell", cell))

    /** Fortify [cell] by [amount]. */
    fun fortify(cell: String, amount: Int): JSONObject =
        call("/api/patches/fortify", JSONObject().put("cell", cell).put("amount", amount))

    /**
     * A missing `team` becomes an empty string, and a missing or blank `name` becomes null.
     */
    data class Owner(val team: String, val name: String?, val mine: Boolean, val battle: Boolean)

    /** The ownership paint for [cells], keyed by cell id. */
    fun view(level: String, cells: Collection<String>): Map<String, Owner> {
        // Only the first 600 cells are sent.
        val out = LinkedHashMap<String, Owner>()
        // `take(600)` follows the collection's iteration order, so cells beyond the first 600
        // simply get no entry in the result.
        val o = call("/api/levels/view", JSONObject()
            .put("level", level).put("cells", JSONArray(cells.take(600))))
        // A reply without a `cells` object yields an empty map. An entry that is not an object
        // makes `getJSONObject` throw.
        val m = o.optJSONObject("cells") ?: return emptyMap()
        for (k in m.keys()) {
            val row = m.getJSONObject(k)
            out[k] = Owner(
                team = row.optString("team"),
                name = row.optString("name").ifBlank { null },
                mine = row.optBoolean("mine"),
                battle = row.optBoolean("battle"),
            )
        }
        // `LinkedHashMap` keeps the reply's key order.
        return out
    }

    /**
     * Claim a home from the last location fix the first time it can - the
     * player never sets it up. Quiet when it can't: no fix, already set, not ready.
     */
    fun ensureHome(ctx: Context) {
        // The `home` flag in the `levels` preferences is the only thing that stops `me()` being
        // called on every visit.
        val prefs = ctx.getSharedPreferences("levels", Context.MODE_PRIVATE)
        if (prefs.getBoolean("home", false)) return
        val me = me()
        // Returns without setting the flag, so the next call tries again.
        if (!me.optBoolean("ready")) return
        // The server already has a home, so only the flag is recorded.
        if (me.has("home")) {
            prefs.edit().putBoolean("home", true).apply()
            return
        }
        val here = MutesApi.lastPlace(ctx) ?: return // no fix yet - try next visit
        // Send the zoom-9 cell of the last fix as home.
        val slot = Grid.cell(here.first, here.second, Grid.TACTICAL)
        // The reply is ignored. If `call` throws, the flag below is never written and the claim is
        // retried next time.
        call("/api/levels/home", JSONObject().put("cell", slot))
        prefs.edit().putBoolean("home", true).apply()
    }
}
