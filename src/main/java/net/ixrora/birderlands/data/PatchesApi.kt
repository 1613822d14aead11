/*
 * Wraps the patches endpoints on the server. Each function builds a JSON body, sends it through
 * Server.call and returns the parsed reply directly. Calls that change the caller's own patches
 * also pass the reply to keep, which writes it to the "patches" shared preferences; cachedMine and
 * keeper read that stored copy without a request. checkAnswers ties these together: it uses keeper
 * as a gate, refetches /mine, publishes in waiting how many battles need an answer, and notifies
 * once for battles it has not recorded before.
 */
package net.ixrora.birderlands.data

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import kotlinx.coroutines.flow.MutableStateFlow

import net.ixrora.birderlands.Kit
import net.ixrora.birderlands.kit.R
import net.ixrora.birderlands.net.Server
import net.ixrora.birderlands.tr
import net.ixrora.birderlands.ui.Mode

import org.json.JSONArray
import org.json.JSONObject

/** Client for the /api/patches endpoints.
 *
 *  Calls that change the caller's patches cache the returned payload via
 *  [keep]; that cache backs [cachedMine] and the `keeper` flag [keeper]. */
object PatchesApi {
    /**
     * Number of the caller's patches whose battle must be answered. Only checkAnswers sets it, to
     * 0 when keeper is false and otherwise to the size of the pending list, so observers see 0
     * until the first check.
     */
    val waiting = MutableStateFlow(0)
    /**
     * One private preferences file holds the cached payload under "mine", the derived flag under
     * "keeper" and the already-notified battle keys under "told_answer".
     */
    private fun patchPrefs(ctx: Context) = ctx.getSharedPreferences("patches", Context.MODE_PRIVATE)

    /**
     * Every call made through here is a POST whose body is the JSON text as bytes; with no object
     * given, the body is an empty JSON object.
     */
    private fun call(path: String, o: JSONObject = JSONObject()): JSONObject =
        Server.call("POST", path, o.toString().toByteArray())

    /** Turns contests on or off and caches the returned patches. */
    fun mode(ctx: Context, on: Boolean): JSONObject = call("/api/patches/mode",
        JSONObject().put("contests", on)).also { keep(ctx, it) }

    /** The caller's own patches. Cached even when the list is empty, so
     *  [keeper] then reads false. */
    fun mine(ctx: Context): JSONObject = Server.call("GET", "/api/patches/mine", ByteArray(0)).also { keep(ctx, it) }

    /** One patch's full state. */
    fun cell(cell: String): JSONObject = call("/api/patches/cell", JSONObject().put("cell", cell))

    /** Readiness check. */
    fun ready(): JSONObject = call("/api/patches/ready")

    /** The nth value for a patch plus its day, or null when the server
     *  sends none. */
    fun nth(cell: String): Pair<Long, Long>? {
        val o = call("/api/patches/nth", JSONObject().put("cell", cell))
        // Both an explicit JSON null and a missing "nth" give null, but a present "nth" without
        // "day" makes getLong throw instead.
        return if (o.has("nth") && !o.isNull("nth")) Pair(o.getLong("nth"), o.getLong("day")) else null
    }

    /** Batch read: cell -> display string. */
    fun view(cells: Collection<String>): Map<String, String> = viewWithForts(cells).first

    /** Batch read of the cells together with their forts: cell -> (walls, power).
     *  Only the first 500 cells are sent. */
    fun viewWithForts(cells: Collection<String>): Pair<Map<String, String>, Map<String, Fort>> {
        // Cells past the first 500 of the collection's iteration order are dropped without notice,
        // and callers get no entry for them.
        val r = call("/api/patches/view",
            JSONObject().put("cells", JSONArray(cells.take(500))).put("disputes", true).put("teams", true).put("forts", true))
        // A reply without a "cells" object yields two empty maps, even if it carries forts.
        val terms = r.optJSONObject("cells") ?: return Pair(emptyMap(), emptyMap())
        val fo = r.optJSONObject("forts")
        val t = LinkedHashMap<String, String>()
        terms.keys().forEach { t[it] = terms.getString(it) }
        // A fort entry missing "w" gets 0 walls, and one missing "p" gets power 1, so {"w":3}
        // becomes Fort(3, 1).
        val f = if (fo != null) LinkedHashMap<String, Fort>().also { m ->
            fo.keys().forEach { k -> fo.getJSONObject(k).let { m[k] = Fort(it.optInt("w"), it.optInt("p", 1)) } } } else emptyMap()
        return Pair(t, f)
    }

    /**
     * Parsed fort values for one cell: the "w" field as walls and the "p" field as power.
     */
    data class Fort(val walls: Int, val power: Int)

    /** Sets the sight declaration on or off. */
    fun sight(on: Boolean): JSONObject = call("/api/patches/sight", JSONObject().put("on", on))

    /** Per-cell tallies at resolution [res]: cell -> (held, mine). */
    fun area(res: Int, cells: Collection<String>): Map<String, Pair<Int, Int>> {
        /**
         * The same 500-cell cap applies, and a reply without "areas" gives an empty map.
         */
        val o = call("/api/patches/area",
            JSONObject().put("res", res).put("cells", JSONArray(cells.take(500))))
            .optJSONObject("areas") ?: return emptyMap()
        val m = LinkedHashMap<String, Pair<Int, Int>>()
        /**
         * A missing "held" or "mine" count reads as 0.
         */
        o.keys().forEach { k -> o.getJSONObject(k).let { m[k] = Pair(it.optInt("held"), it.optInt("mine")) } }
        return m
    }

    /**
     * Claims a cell with a stake and visibility. The reply is cached before Mode.claimed runs, and
     * the raw reply is returned.
     */
    fun claim(ctx: Context, cell: String, stake: Int, vis: String): JSONObject {
        val r = call("/api/patches/claim", JSONObject().put("cell", cell).put("stake", stake).put("visibility", vis))
        keep(ctx, r)
        Mode.claimed(ctx)
        return r
    }

    /** Opens a battle on a cell; [isLong] asks for a long one. */
    fun challenge(ctx: Context, cell: String, burn: Int, isLong: Boolean): JSONObject =
        call("/api/patches/challenge", JSONObject().put("cell", cell).put("burn", burn).put("long", isLong)).also { keep(ctx, it) }

    /** Answers a battle on a cell: defend it or not. */
    fun answer(ctx: Context, cell: String, defend: Boolean): JSONObject =
        call("/api/patches/answer", JSONObject().put("cell", cell).put("defend", defend)).also { keep(ctx, it) }

    /** The patches of a /mine payload whose battle is flagged `must_answer`. */
    fun awaiting(mine: JSONObject?): List<JSONObject> {
        // A null payload or one without a "patches" array gives an empty list. Entries with no
        // battle, or with must_answer absent or false, are left out.
        val arr = mine?.optJSONArray("patches") ?: return emptyList()
        return (0 until arr.length()).map { arr.getJSONObject(it) }
            .filter { it.optJSONObject("battle")?.optBoolean("must_answer") == true }
    }

    /** Updates [waiting] and notifies once for battles that must be
     *  answered and were not seen before. */
    fun checkAnswers(ctx: Context) {
        // The gate uses the cached flag, so when the last stored list was empty no /mine request
        // is made here; other calls that cache a reply can turn it back on.
        if (!keeper(ctx)) { waiting.value = 0; return }
        // This fetch goes through keep, so it also refreshes the cache and the keeper flag.
        val mine = mine(ctx)
        val pending = awaiting(mine)
        waiting.value = pending.size
        val told = patchPrefs(ctx).getStringSet("told_answer", emptySet()) ?: emptySet()
        // Each pending battle is keyed by cell and start stamp, e.g. cell x1 with start 50 gives
        // "x1@50".
        val now = pending.map { "${it.optString("cell")}@${it.getJSONObject("battle").optLong("start")}" }.toSet()
        // With told {x1@50} and now {x1@50, y2@60}, fresh is {y2@60}, so only the new battle
        // triggers a notice. A later run with only x1@50 pending finds fresh empty and stays
        // silent.
        val fresh = now - told
        // Remember only what's still pending, so a resolved battle that later
        // reopens (different start stamp) notifies afresh.
        patchPrefs(ctx).edit().putStringSet("told_answer", now).apply()
        // The told set is saved before this point, so battles first seen while notifications are
        // blocked below are recorded and will not notify later.
        if (fresh.isEmpty()) return
        if (!Kit.canNotify(ctx) || !Mode.notifyOn(ctx, true)) return
        val nm = ctx.getSystemService(NotificationManager::class.java)
        // The channel is created on every notification. Creating it again with the same id keeps
        // the existing channel and the user's settings for it.
        nm.createNotificationChannel(NotificationChannel("patch-battles", tr(R.string.patch_notify_channel), NotificationManager.IMPORTANCE_DEFAULT))
        // Tap opens the configured activity.
        val launch = PendingIntent.getActivity(ctx, 3,
            Intent(ctx, Kit.config.activity).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
            PendingIntent.FLAG_IMMUTABLE)
        // One notification with fixed text covers any number of fresh battles. The title is the
        // localized string with a crossed-swords prefix.
        val n = Notification.Builder(ctx, "patch-battles")
            .setContentTitle("⚔ " + tr(R.string.patch_notify_title))
            .setContentText(tr(R.string.patch_notify_body))
            .setStyle(Notification.BigTextStyle().bigText(tr(R.string.patch_notify_body)))
            .setSmallIcon(android.R.drawable.ic_dialog_alert)
            .setContentIntent(launch)
            .setAutoCancel(true)
            .build()
        // The fixed id 4100 makes each new notice replace the previous one. Any exception from
        // notify is swallowed, so a refused post does not fail the check.
        runCatching { nm.notify(4100, n) }
    }

    /** Burns [amount] on a patch. */
    fun burn(ctx: Context, cell: String, amount: Int): JSONObject =
        call("/api/patches/burn", JSONObject().put("cell", cell).put("amount", amount)).also { keep(ctx, it) }

    /** Adds [amount] structures of [kind] on a patch. */
    fun walls(ctx: Context, cell: String, amount: Int, kind: String): JSONObject =
        call("/api/patches/walls", JSONObject().put("cell", cell).put("amount", amount).put("kind", kind)).also { keep(ctx, it) }

    /** Spreads walls; [cells] is only sent when given. */
    fun spread(ctx: Context, amount: Int, kind: String, cells: List<String>?): JSONObject {
        val o = JSONObject().put("amount", amount).put("kind", kind)
        if (cells != null) o.put("cells", JSONArray(cells))
        return call("/api/patches/walls/spread", o).also { keep(ctx, it) }
    }

    /** Releases the caller's own patch. */
    fun release(ctx: Context, cell: String): JSONObject =
        call("/api/patches/release", JSONObject().put("cell", cell)).also { keep(ctx, it) }

    /** Sets an owned patch's visibility. */
    fun visibility(ctx: Context, cell: String, vis: String): JSONObject =
        call("/api/patches/visibility", JSONObject().put("cell", cell).put("visibility", vis)).also { keep(ctx, it) }

    /** Caches a payload that carries `patches`, along with the derived
     *  `keeper` flag [keeper] reads. */
    private fun keep(ctx: Context, mine: JSONObject) {
        // Replies without a "patches" key leave the cache unchanged. When the key is present but
        // is not an array, the reply is still stored and keeper becomes false; {"patches":[]}
        // likewise sets keeper to false.
        if (mine.has("patches")) {
            val n = mine.optJSONArray("patches")?.length() ?: 0
            patchPrefs(ctx).edit()
                .putString("mine", mine.toString())
                .putBoolean("keeper", n > 0)
                .apply()
        }
    }

    /** Last cached patches payload (see [keep]), or null when none is
     *  stored or it does not parse. */
    fun cachedMine(ctx: Context): JSONObject? =
        patchPrefs(ctx).getString("mine", null)?.let { runCatching { JSONObject(it) }.getOrNull() }

    /** Whether the last cached patches list was non-empty. */
    fun keeper(ctx: Context): Boolean = patchPrefs(ctx).getBoolean("keeper", false)

    /** Sends the configured patch days to the server. */
    fun syncDays(ctx: Context, force: Boolean = true) {
        // The server's reply is not read or cached.
        call("/api/patches/days", JSONObject().put("days", Kit.config.patchDays(ctx)))
    }
}
