/*
 * Wraps the towns server endpoints for the app. Every request goes through call, which runs
 * Server.call on the IO dispatcher and turns failures into a Reply carrying a status and an
 * "error" string instead of throwing. Small wrappers post one-field JSON bodies for naming,
 * search, the friend handshake, closeness, live sharing and location reports. claim, friends and
 * board also write into the "towns" shared preferences, so myName, friendNames, sharingLive and
 * cachedBoard can answer offline, and friends pushes pending asks into the asking flow. syncDeeds
 * and parse bridge to the engine types: cells are coarsened on the way out, and board JSON is
 * rebuilt into Board, PlayerScore and GroupScore on the way in.
 */
package net.ixrora.birderlands.data

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import net.ixrora.birderlands.engine.Board
import net.ixrora.birderlands.engine.Deed
import net.ixrora.birderlands.engine.GroupScore
import net.ixrora.birderlands.engine.KitRules
import net.ixrora.birderlands.engine.Level
import net.ixrora.birderlands.engine.Pillar
import net.ixrora.birderlands.engine.PlayerScore
import net.ixrora.birderlands.engine.Rollup
import net.ixrora.birderlands.engine.macro.Grid
import net.ixrora.birderlands.net.Beta
import net.ixrora.birderlands.net.Server
import org.json.JSONArray
import org.json.JSONObject

/**
 * The towns API client. Every call runs off main and fails soft.
 */
object TownsApi {
    /** Who's waiting on me to say yes. */
    val asking = MutableStateFlow<List<String>>(emptyList())

    /** Whether reaching friends is on at all (default off). */
    val askOpen = MutableStateFlow(false)

    /**
     * One private preferences file shared by claim, friends and board and by the readers of what
     * they store.
     */
    private fun prefs(ctx: Context) =
        ctx.getSharedPreferences("towns", Context.MODE_PRIVATE)

    fun joined(ctx: Context) = Beta.joined(ctx)

    fun adult(ctx: Context) = Beta.adult(ctx)

    /**
     * code is 200 after any successful Server.call, the Server.Failed status after a server error,
     * or 0 for any other exception; error is read with optString, so it never returns null.
     */
    class Reply(val code: Int, val body: JSONObject) {
        val ok get() = code in 200..299
        val error get() = body.optString("error")
    }

    /**
     * A null body is sent as an empty byte array, so Server.call always receives a payload.
     */
    suspend fun call(ctx: Context, method: String, path: String, body: JSONObject? = null): Reply =
        withContext(Dispatchers.IO) {
            try {
                // The real HTTP status of a success is not kept; a success is always recorded as
                // 200.
                val json = Server.call(method, path, body?.toString()?.toByteArray() ?: ByteArray(0))
                Reply(200, json)
            } catch (e: Server.Failed) {
                // Keeps the server's status and its error code so callers can tell rejections
                // apart from being offline.
                Reply(e.status, JSONObject().put("error", e.code))
            } catch (e: Exception) {
                // Any other exception, including network loss, collapses to status 0 with
                // "offline", so this function never throws to its callers.
                Reply(0, JSONObject().put("error", "offline"))
            }
        }

    // --- who ---

    suspend fun me(ctx: Context) = call(ctx, "GET", "/api/towns/me")

    /**
     * The name stored is the one echoed back in the reply, not the argument, so later reads of
     * myName match what the server accepted.
     */
    suspend fun claim(ctx: Context, name: String): Reply {
        val r = call(ctx, "POST", "/api/towns/name", JSONObject().put("name", name))
        if (r.ok) prefs(ctx).edit().putString("name", r.body.optString("name")).apply()
        return r
    }

    /**
     * Null until a claim has succeeded on this install.
     */
    fun myName(ctx: Context): String? = prefs(ctx).getString("name", null)

    /**
     * A failed call yields an empty list, because the error body built by call has no "names"
     * array.
     */
    suspend fun search(ctx: Context, q: String): List<String> =
        call(ctx, "POST", "/api/towns/search", JSONObject().put("q", q)).body
            .optJSONArray("names")?.let { a -> (0 until a.length()).map { a.getString(it) } }
            ?: emptyList()

    // --- the handshake ---

    suspend fun findable(ctx: Context, on: Boolean) =
        call(ctx, "POST", "/api/towns/findable", JSONObject().put("on", on))

    suspend fun ask(ctx: Context, to: String) =
        call(ctx, "POST", "/api/towns/ask", JSONObject().put("to", to))

    suspend fun accept(ctx: Context, from: String) =
        call(ctx, "POST", "/api/towns/accept", JSONObject().put("from", from))

    suspend fun remove(ctx: Context, them: String) =
        call(ctx, "POST", "/api/towns/remove", JSONObject().put("them", them))

    // --- closeness & live ---

    suspend fun closeness(ctx: Context, friend: String, level: String, home: String?) =
        call(ctx, "POST", "/api/towns/closeness",
            JSONObject().put("friend", friend).put("level", level).put("home", home))

    suspend fun live(ctx: Context, friend: String, minutes: Int, cell: String) =
        call(ctx, "POST", "/api/towns/live",
            JSONObject().put("friend", friend).put("minutes", minutes).put("cell", cell))

    suspend fun hideLive(ctx: Context, friend: String) =
        call(ctx, "POST", "/api/towns/hide", JSONObject().put("friend", friend))

    suspend fun help(ctx: Context, friend: String, on: Boolean) =
        call(ctx, "POST", "/api/towns/help", JSONObject().put("friend", friend).put("on", on))

    /** Reports the current cell. */
    suspend fun here(ctx: Context, cell: String) =
        call(ctx, "POST", "/api/towns/here", JSONObject().put("cell", cell))

    // --- friends ---

    data class Friend(
        val name: String,
        val score: Double,
        val newBirds: Int,
        val city: String?,
        val neighborhood: String?,
        val recentHex: String?,
        val homeHex: String?,
        val liveHex: String?,
        val liveUntil: Long?,
        val iShow: String,
        val myLiveUntil: Long?,
        val helping: Boolean,
    )

    /** Waiting in either direction: yours to confirm, and yours sent not yet answered. */
    data class Friends(
        val friends: List<Friend>,
        val waitingOnMe: List<String>,
        val waitingOnThem: List<String>,
    )

    /**
     * optString would turn a JSON null into the text "null"; this gives a Kotlin null for both a
     * missing key and a JSON null.
     */
    private fun JSONObject.strOrNull(k: String) =
        if (has(k) && !isNull(k)) getString(k) else null

    /**
     * Returns null on failure and leaves the cached names, the sharingLive flag and asking
     * untouched.
     */
    suspend fun friends(ctx: Context): Friends? {
        val r = call(ctx, "GET", "/api/towns/friends")
        if (!r.ok) return null
        val a = r.body.optJSONArray("friends") ?: JSONArray()
        val out = (0 until a.length()).map { i ->
            val o = a.getJSONObject(i)
            // Missing fields fall back to score 0.0, newBirds 0, iShow "CITY" and helping false;
            // "name" is required, and getString throws if it is missing.
            Friend(
                name = o.getString("name"),
                score = o.optDouble("score", 0.0),
                newBirds = o.optInt("newBirds"),
                city = o.strOrNull("city"),
                neighborhood = o.strOrNull("neighborhood"),
                recentHex = o.strOrNull("recentHex"),
                homeHex = o.strOrNull("homeHex"),
                liveHex = o.strOrNull("liveHex"),
                liveUntil = if (o.has("liveUntil") && !o.isNull("liveUntil")) o.getLong("liveUntil") else null,
                iShow = o.optString("iShow", "CITY"),
                myLiveUntil = if (o.has("myLiveUntil") && !o.isNull("myLiveUntil")) o.getLong("myLiveUntil") else null,
                helping = o.optBoolean("helping"),
            )
        }
        // Offline friend list: names only, the last answer kept on the phone.
        prefs(ctx).edit()
            .putStringSet("friendNames", out.map { it.name }.toSet())
            // Whether any friend's myLiveUntil is still in the future.
            .putBoolean("sharingLive", out.any { (it.myLiveUntil ?: 0L) > System.currentTimeMillis() })
            .apply()
        // Missing or non-array keys give an empty list.
        fun strs(key: String) = r.body.optJSONArray(key)
            ?.let { arr -> (0 until arr.length()).map { arr.getString(it) } } ?: emptyList()
        // asking changes only here, after a successful fetch, so the bell keeps its last value
        // while offline.
        return Friends(out, strs("waitingOnMe"), strs("waitingOnThem")).also {
            asking.value = it.waitingOnMe
        }
    }

    /** Refresh the asks bell — only when joined and adult. */
    suspend fun refreshAsks(ctx: Context) {
        // Both checks must pass before any network call; runCatching swallows JSON errors thrown
        // by friends, such as a friend entry with no name.
        if (!joined(ctx) || !adult(ctx)) return
        runCatching { friends(ctx) }
    }

    /** Offline friend list — empty until friends() first succeeds. */
    fun friendNames(ctx: Context): Set<String> =
        prefs(ctx).getStringSet("friendNames", emptySet())!!

    /** The sharingLive flag last stored by friends(). */
    fun sharingLive(ctx: Context): Boolean = prefs(ctx).getBoolean("sharingLive", false)

    // --- deeds ---

    /** Cells are coarsened to the server's cell resolution before they are sent. */
    suspend fun syncDeeds(ctx: Context, deeds: List<Deed>, where: (String) -> Rollup?): Boolean {
        // Example: with serverCellRes 7, a cell at resolution 9 is sent as its resolution-7
        // parent, while a cell at 7 or coarser is sent unchanged.
        val res = KitRules().serverCellRes
        // A cell Grid cannot read becomes null. Putting a null value into org.json removes the
        // key, so such a deed is sent with no "cell" field.
        fun wide(cell: String?) = cell?.let { runCatching { if (Grid.res(it) > res) Grid.parent(it, res) else it }.getOrNull() }
        val arr = JSONArray()
        // Tiers come from the rollup of the deed's full-resolution cell via where, keyed by Level
        // name; with no cell or no rollup an empty object is sent.
        deeds.forEach { d ->
            val roll = d.cell?.let(where)
            arr.put(JSONObject()
                .put("act", d.act.name).put("at", d.at).put("cell", wide(d.cell)).put("amount", d.amount)
                .put("tiers", JSONObject(roll?.tiers.orEmpty().mapKeys { it.key.name })))
        }
        // Only the ok flag reaches the caller; the error text is dropped.
        return call(ctx, "POST", "/api/towns/deeds", JSONObject().put("deeds", arr)).ok
    }

    // --- board ---

    data class ServerBoard(
        val board: Board,
        val me: String,
        /** tier name -> pair of ranks read from the server's "ranks". */
        val ranks: Map<String, Pair<Int, Int>>?,
        /** The board's "at" stamp, if positive. */
        val at: Long?,
    )

    /**
     * Shared by board and cachedBoard, so a cached board is read exactly like a fresh one.
     */
    private fun parse(body: JSONObject): ServerBoard {
        val players = body.optJSONArray("players") ?: JSONArray()
        /**
         * Stays "you" when no player is flagged me; if several are flagged, the last one wins.
         */
        var me = "you"
        val ps = (0 until players.length()).map { i ->
            val o = players.getJSONObject(i)
            if (o.optBoolean("me")) me = o.getString("name")
            val home = o.optJSONObject("home") ?: JSONObject()
            val byPillar = o.optJSONObject("byPillar") ?: JSONObject()
            // Pillar and Level keys that do not match an enum constant are skipped rather than
            // failing the whole board.
            PlayerScore(o.getString("name"), o.optDouble("total", 0.0),
                byPillar.keys().asSequence().mapNotNull { k ->
                    val p = runCatching { Pillar.valueOf(k) }.getOrNull() ?: return@mapNotNull null
                    p to byPillar.getDouble(k)
                }.toMap(),
                Rollup(home.keys().asSequence().mapNotNull { k ->
                    runCatching { Level.valueOf(k) }.getOrNull()?.let { it to home.getString(k) }
                }.toMap()))
        }
        val groups = body.optJSONObject("groups") ?: JSONObject()
        /**
         * Every Level gets an entry, an empty list when the server sent none, so callers can index
         * any level.
         */
        val gs = Level.entries.associateWith { level ->
            val arr = groups.optJSONArray(level.name) ?: JSONArray()
            (0 until arr.length()).map { i ->
                val g = arr.getJSONObject(i)
                // optDouble with no default gives NaN for a missing total, and a missing birders
                // count becomes 0.
                GroupScore(g.getString("id"), g.getString("name"), level, g.optDouble("total"),
                    g.optInt("birders"), g.strOrNull("parent"))
            }
        }
        /**
         * Null when "ranks" is absent. Keys whose value is not an array are dropped, and an array
         * shorter than two throws.
         */
        val ranks = body.optJSONObject("ranks")?.let { o ->
            o.keys().asSequence().mapNotNull { k ->
                o.optJSONArray(k)?.let { k to (it.getInt(0) to it.getInt(1)) }
            }.toMap()
        }
        /**
         * optLong defaults to 0, so a missing or zero stamp becomes null.
         */
        val at = body.optLong("at").takeIf { it > 0 }
        return ServerBoard(Board(ps, gs), me, ranks, at)
    }

    /** Fetches the board and caches it on the phone. */
    suspend fun board(ctx: Context): ServerBoard? {
        // Failures return null and leave the previous cached board in place.
        val r = call(ctx, "GET", "/api/towns/board")
        if (!r.ok) return null
        // Stamp served-at, falling back to the device clock in seconds.
        val at = r.body.optLong("at").takeIf { it > 0 } ?: (System.currentTimeMillis() / 1000)
        // The stamp is written into the body itself, so both the cached copy and the parse below
        // carry it.
        prefs(ctx).edit().putString("board", r.body.put("at", at).toString()).apply()
        // Parse errors here propagate to the caller; only cachedBoard catches them.
        return parse(r.body)
    }

    fun cachedBoard(ctx: Context): ServerBoard? {
        val raw = prefs(ctx).getString("board", null) ?: return null
        // A cache that no longer parses is treated the same as no cache.
        return runCatching { parse(JSONObject(raw)) }.getOrNull()
    }

}
