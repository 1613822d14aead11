/*
 * Keeps this device's beta membership in the "beta" preferences and mirrors the last server answer
 * in a state flow. Joining happens through redeem (an invite code) or adopt (an account the server
 * already knows). Both set joined, store the answer under "me" and schedule the periodic work.
 * sync and schedule do nothing until joined is true. Requests that wait for a later push (an ended
 * or accepted help handle, a hone link) are parked in preferences and cleared only after the
 * server call returns. keep writes both the preferences and the flow, so load can restore the
 * state after a restart.
 */
package net.ixrora.birderlands.net

import android.content.Context
import android.net.Uri
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import net.ixrora.birderlands.Kit
import net.ixrora.birderlands.data.HelpLinks
import net.ixrora.birderlands.data.LevelsApi
import net.ixrora.birderlands.data.MutesApi
import net.ixrora.birderlands.data.Towns
import net.ixrora.birderlands.engine.AgeBand
import net.ixrora.birderlands.engine.linkText
import net.ixrora.birderlands.listen.Here
import org.json.JSONArray
import org.json.JSONObject

/**
 * The beta membership: invite codes, joining, and the periodic sync with
 * our own server. The last server answer is kept in [state].
 */
object Beta {
    /**
     * Starts as null. load fills it from disk only while it is still null, so a newer answer
     * already stored by keep is not replaced by an older saved copy.
     */
    private val _state = MutableStateFlow<JSONObject?>(null)
    val state: StateFlow<JSONObject?> = _state.asStateFlow()
    private fun prefs(ctx: Context) = ctx.getSharedPreferences("beta", Context.MODE_PRIVATE)

    /** Restore the last saved server state, unless one is already loaded. */
    fun load(ctx: Context) {
        if (_state.value != null) return
        val raw = prefs(ctx).getString("state", null)
        // A missing or unparsable saved string leaves the state null instead of throwing.
        _state.value = raw?.let { runCatching { JSONObject(it) }.getOrNull() }
    }

    /** Ask for a code to show. */
    fun inviteToShow(ctx: Context): JSONObject {
        val j = Server.call("POST", "/api/invites/show", "{}".toByteArray())
        // A failed sync is swallowed so the invite still reaches the caller. Before joining, sync
        // returns null without any call.
        runCatching { sync(ctx) }   // refresh the state right away
        return j
    }

    /**
     * The preference write is applied in the background, while the flow is updated at once, so
     * collectors see the answer before it reaches disk.
     */
    private fun keep(ctx: Context, j: JSONObject) {
        prefs(ctx).edit().putString("state", j.toString()).apply()
        _state.value = j
    }

    /** Has this device joined the beta? */
    fun joined(ctx: Context) = prefs(ctx).getBoolean("joined", false)

    /** Did the user skip joining? */
    fun skipped(ctx: Context) = prefs(ctx).getBoolean("skipped", false)
    fun skip(ctx: Context) { prefs(ctx).edit().putBoolean("skipped", true).apply() }

    /** Joined with the ADULT age band. */
    fun adult(ctx: Context): Boolean =
        joined(ctx) && prefs(ctx).getString("age", null) == AgeBand.ADULT.name

    // The scanned or deep-linked code, kept until it is redeemed.
    fun pendingCode(ctx: Context): String? = prefs(ctx).getString("code", null)
    fun setPendingCode(ctx: Context, code: String) {
        prefs(ctx).edit().putString("code", code).apply()
    }

    /** Dig the code out of a birderlands://i/<code> link or a URL path /i/<code>;
     *  only letters and digits count, and it must be 8 long. */
    fun codeFrom(uri: Uri?): String? {
        if (uri == null) return null
        val segs = uri.pathSegments
        val raw = when {
            uri.scheme == "birderlands" && uri.host == "i" -> segs.firstOrNull()
            segs.size >= 2 && segs[0] == "i" -> segs[1]
            else -> null
        } ?: return null
        val code = raw.uppercase().filter { it.isLetterOrDigit() }
        return code.takeIf { it.length == 8 }
    }

    /** Redeem the code, bind this device's key to the account, and start syncing. */
    fun redeem(ctx: Context, code: String, age: AgeBand): JSONObject {
        // Every band other than ADULT fails here, with status 403 and reason adults_only, before
        // any network call.
        if (age != AgeBand.ADULT) throw Server.Failed(403, "adults_only")
        // only the nearest town is sent, never the position itself
        val town = Here.fresh(ctx)?.let { Towns.nearest(it.first, it.second)?.name }
        val body = JSONObject()
            .put("code", code)
            .put("key", Server.b64(Server.publicKey()))
            .put("age", age.name)
            .put("town", town ?: "")
        if (Kit.config.debug) body.put("build", "debug")
        // Sent with withAccount = false, unlike every other call in this object, which relies on the
        // default.
        val j = Server.call("POST", "/api/redeem", body.toString().toByteArray(), withAccount = false)
        // Runs only after the call returns. If it throws, the pending code is still stored for
        // another attempt.
        prefs(ctx).edit()
            .putBoolean("joined", true)
            .putString("age", age.name)
            .remove("code")
            .apply()
        // Wrapped under "me" so the state has the same shape that adopt gives it.
        keep(ctx, JSONObject().put("me", j))
        schedule(ctx)                                        // periodic sync every 6h
        return j
    }

    /** Pick your handle; the server answers with the name it stored. */
    fun setHandle(ctx: Context, handle: String): String {
        val body = JSONObject().put("name", handle).toString().toByteArray()
        // optString yields "" when the answer has no name. That empty string is still stored and
        // makes namePicked true.
        val name = Server.call("POST", "/api/towns/name", body).optString("name")
        ctx.getSharedPreferences("towns", Context.MODE_PRIVATE).edit()
            .putString("name", name).apply()
        // push it right away instead of waiting for the next periodic sync
        runCatching { sync(ctx) }
        return name
    }

    /** Was the name already asked for, or is one set? */
    fun namePicked(ctx: Context): Boolean =
        prefs(ctx).getBoolean("name_asked", false) ||
            ctx.getSharedPreferences("towns", Context.MODE_PRIVATE)
                .getString("name", null) != null

    /**
     * Sets the asked flag even if no name was stored, so namePicked turns true either way.
     */
    fun markNamePicked(ctx: Context) {
        prefs(ctx).edit().putBoolean("name_asked", true).apply()
    }

    /** Keep the hone until it is sent; send it now if already joined. */
    fun linkHone(ctx: Context, hone: String) {
        prefs(ctx).edit().putString("hone_pending", hone).apply()
        // flushHone makes a network call, so it runs off the caller's thread. If it fails,
        // hone_pending stays and the next sync retries it.
        if (joined(ctx)) Thread { runCatching { flushHone(ctx) } }.start()
    }

    /** The pending hone goes up signed with this device's own key. */
    private fun flushHone(ctx: Context) {
        val hone = prefs(ctx).getString("hone_pending", null) ?: return
        // Seconds since the epoch. The signature covers the account, the hone and this time
        // through linkText.
        val t = System.currentTimeMillis() / 1000
        val account = Server.accountId()
        val sig = Server.sign(linkText(account, hone, t).toByteArray())
        val body = JSONObject().put("hone", hone).put("time", t).put("sig", sig)
            .toString().toByteArray()
        Server.call("POST", "/api/hone-link", body)
        // Removed only once the call has returned, so a failed upload is retried.
        prefs(ctx).edit().remove("hone_pending").apply()
    }

    /** Take over an account the server already knows, and start syncing. */
    fun adopt(ctx: Context, me: JSONObject) {
        // getString throws if "account" is missing, before anything is written. A missing age
        // falls back to ADULT, and a previous skip is cleared.
        prefs(ctx).edit()
            .putString("account", me.getString("account"))
            .putBoolean("joined", true)
            .putString("age", me.optString("age", AgeBand.ADULT.name))
            .remove("skipped")
            .apply()
        keep(ctx, JSONObject().put("me", me))
        schedule(ctx)
    }

    /** Ending help for a handle rides the next sync push. */
    fun helpEnded(ctx: Context, handle: String) {
        // Only one handle is held. A second call before the next sync replaces the first.
        prefs(ctx).edit().putString("help_end", handle).apply()
    }

    /** Accepting a handle rides the next sync push. */
    fun accept(ctx: Context, handle: String) {
        prefs(ctx).edit().putString("help_accept", handle).apply()
    }

    /** Push this device's state and keep the server's answer; null if not joined. */
    fun sync(ctx: Context): JSONObject? {
        if (!joined(ctx)) return null
        // A failed hone upload does not stop the rest of the sync.
        runCatching { flushHone(ctx) }
        val gameSync = Kit.config.sync
        val syncPrefs = prefs(ctx)
        val body = JSONObject()
        // The game hook writes first. Keys put afterwards, such as app, town and help, replace any
        // the hook set under the same name.
        gameSync.push(ctx, body)
        body.put("app", Kit.config.version)
        gameSync.listening(ctx)?.let { body.put("listening", true).put("via", it) }
        // the coarse town, if a fresh position is at hand
        Here.fresh(ctx)?.let { (lat, lng) -> Towns.nearest(lat, lng)?.let { body.put("town", it.name) } }
        // Example: helping "kestrel" and an ended "wren" give [{kestrel, REQUESTED}, {wren,
        // ENDED}]. With neither, an empty array is still sent.
        val help = JSONArray()
        HelpLinks.helping(ctx)?.let {
            help.put(JSONObject().put("handle", it).put("state", "REQUESTED"))
        }
        val ended = syncPrefs.getString("help_end", null)
        ended?.let {
            help.put(JSONObject().put("handle", it).put("state", "ENDED"))
        }
        body.put("help", help)
        val accepted = syncPrefs.getString("help_accept", null)
        accepted?.let { body.put("accept", JSONArray().put(it)) }
        val j = Server.call("POST", "/api/sync", body.toString().toByteArray())
        // only cleared after the call went through - a failed call keeps the
        // entries for the next sync, and one stored during the call waits for it too
        syncPrefs.edit().apply {
            if (syncPrefs.getString("help_end", null) == ended) remove("help_end")
            if (syncPrefs.getString("help_accept", null) == accepted) remove("help_accept")
        }.apply()
        keep(ctx, j)
        gameSync.after(ctx, j)
        // Each follow-up is wrapped, so one failure does not skip the others or lose the returned
        // answer. gameSync.last is not wrapped.
        runCatching { LevelsApi.ensureHome(ctx) }
        runCatching { MutesApi.presence(ctx, MutesApi.lastPlace(ctx)) }
        runCatching { Crashes.send(ctx) }
        gameSync.last(ctx)
        return j
    }

    /** Sync runs on WorkManager every 6h, when connected and the battery isn't low. */
    fun schedule(ctx: Context) {
        if (!joined(ctx)) return
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .setRequiresBatteryNotLow(true)
            .build()
        // The fixed name with the UPDATE policy keeps a single periodic job, so calls from both
        // redeem and adopt don't stack duplicates.
        val req = PeriodicWorkRequest.Builder(SyncWorker::class.java, 6, TimeUnit.HOURS)
            .setConstraints(constraints)
            .build()
        WorkManager.getInstance(ctx).enqueueUniquePeriodicWork(
            "bl-sync", ExistingPeriodicWorkPolicy.UPDATE, req)
        Kit.config.sync.scheduled(ctx)
    }
}
