/*
 * Keeps the client side of the mute feature: a cache of muted cell ids for one zoom-5 region, and
 * one pending ask cell stored in the `mutes` preferences. `near` fetches by region and replaces
 * the cache whenever the region changes. `unmute` clears the cache through `forget`. `ask` records
 * the pending cell after posting. `mine` and `unmute` overwrite the pending cell from the server's
 * list of asks. `presence` reads the pending cell and reports only when the given position falls
 * in that same zoom-9 cell, using positions that `lastPlace` gets from the platform's last known
 * fixes.
 */
package net.ixrora.birderlands.data

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.LocationManager
import android.util.Base64
import androidx.core.content.ContextCompat
import net.ixrora.birderlands.engine.macro.Grid
import net.ixrora.birderlands.net.Server
import org.json.JSONArray
import org.json.JSONObject

/**
 * Talks to the server's mute store, and does nothing else.
 *
 * [near] asks by *region*, not by place. [presence] only reports back when
 * the player stands in the cell of the pending ask.
 */
object MutesApi {

    /**
     * Zoom passed to `Grid.cell` to key both the request and the cache. `presence` and
     * `LevelsApi.ensureHome` use zoom 9 instead.
     */
    private const val REGION_ZOOM = 5

    /** region → the mutes near it. Refetched when the player crosses one. */
    @Volatile
    private var cache: Pair<String, Set<String>>? = null

    /**
     * Every muted cell the server has near here.
     *
     * Deliberately coarse: region, not place. On failure the cached answer
     * for the same region is used, or an empty set.
     */
    fun near(lat: Double, lng: Double): Set<String> {
        val region = Grid.cell(lat, lng, REGION_ZOOM)
        // Cache hit: no network call.
        cache?.let { (r, keys) -> if (r == region) return keys }
        val a = runCatching {
            val req = JSONObject().put("region", region).toString()
            val got = Server.call("POST", "/api/mutes/near", req.toByteArray())
            got.optJSONArray("cells")
        }.getOrNull() ?: return cache?.takeIf { it.first == region }?.second ?: emptySet()
        // Duplicate ids collapse in the set.
        val keys = List(a.length()) { i -> a.getString(i) }.toSet()
        cache = region to keys
        return keys
    }

    /** Forget what we know, so the next [near] asks again. */
    fun forget() { cache = null }

    /** Post an ask and remember its cell as pending. Returns the server's reply, or throws. */
    fun ask(
        ctx: Context,
        cell: String,
        proof: String,
        issued: String,
        leaseEnd: String?,
        doc: ByteArray,
    ): JSONObject {
        val body = JSONObject()
            .put("cell", cell)
            .put("proof", proof)
            .put("issued", issued)
            .put("doc", Base64.encodeToString(doc, Base64.NO_WRAP))
        // `lease_end` is left out entirely when null.
        leaseEnd?.let { body.put("lease_end", it) }
        val got = Server.call("POST", "/api/mutes/ask", body.toString().toByteArray())
        // The pending cell is written only after `Server.call` returns, so a throw keeps the
        // previous pending cell.
        p(ctx).edit().putString(PENDING, cell).apply()
        return got
    }

    fun mine(ctx: Context): JSONObject {
        val got = Server.call("GET", "/api/mutes/mine")
        keepPending(ctx, got)
        return got
    }

    fun unmute(ctx: Context, cell: String): JSONObject {
        val got = Server.call("POST", "/api/mutes/unmute",
            JSONObject().put("cell", cell).toString().toByteArray())
        // Drops the cached region so the next `near` refetches after the change.
        forget()
        keepPending(ctx, got)
        return got
    }

    // Stores the cell of the first open ask, or clears it when there is none.
    private fun keepPending(ctx: Context, got: JSONObject) {
        // A missing `asks` array counts as empty, which clears the pending cell.
        val open = (got.optJSONArray("asks") ?: JSONArray())
            .let { a -> List(a.length()) { a.getJSONObject(it) } }
            .firstOrNull { it.optString("status") == "open" }
        // `putString` with null removes the key, so `presence` then returns at once.
        p(ctx).edit().putString(PENDING, open?.optString("cell")).apply()
    }

    // ------------------------------------------------------------ presence

    /**
     * Tell the server the player has come back to the cell of the pending ask.
     *
     * `here` is ignored unless it falls inside the cell we are waiting on.
     * Takes where the player is **now**; failures are swallowed.
     */
    fun presence(ctx: Context, here: Pair<Double, Double>?) {
        val mine = p(ctx).getString(PENDING, null) ?: return
        val (lat, lng) = here ?: return
        // For example, if the pending cell is X and the player stands in a different zoom-9 cell,
        // nothing is sent.
        if (Grid.cell(lat, lng, Grid.TACTICAL) != mine) return
        // The result is discarded and the pending cell is kept, so each matching call posts again.
        runCatching {
            Server.call("POST", "/api/mutes/here",
                JSONObject().put("cell", mine).toString().toByteArray())
        }
    }

    /** The newest last-known location of any enabled provider. Null if no fix or no permission. */
    fun lastPlace(ctx: Context): Pair<Double, Double>? {
        // Either fine or coarse permission is enough.
        val ok = listOf(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { ContextCompat.checkSelfPermission(ctx, it) == PackageManager.PERMISSION_GRANTED }
        if (!ok) return null
        val loc = ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only enabled providers are asked. A provider that throws is skipped, the newest fix by
        // `time` wins, and no fixes gives null.
        return loc.getProviders(true)
            .mapNotNull { runCatching { loc.getLastKnownLocation(it) }.getOrNull() }
            .maxByOrNull { it.time }
            ?.let { it.latitude to it.longitude }
    }

    // ------------------------------------------------------- local record

    /** On-device store holding the cell of the one ask we are waiting on. */
    private fun p(ctx: Context): SharedPreferences =
        ctx.getSharedPreferences("mutes", Context.MODE_PRIVATE)

    private const val PENDING = "pending"
}
