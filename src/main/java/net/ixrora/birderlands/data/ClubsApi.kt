/*
 * Maps each club action onto a server endpoint, one function per action. Every action except mine
 * is a POST that goes through the private call helper, which turns a JSONObject body into bytes.
 * Most bodies start from club(id), so the club id always travels under the "club" key, and chained
 * put calls add the fields for that action. Replies come back as the JSONObject that Server.call
 * returns, and only search unwraps its reply.
 */
package net.ixrora.birderlands.data

import net.ixrora.birderlands.net.Server
import org.json.JSONArray
import org.json.JSONObject

/** Club endpoints on the server. */
object ClubsApi {
    fun mine(): JSONObject = Server.call("GET", "/api/clubs/mine")
    /**
     * JSONObject.put returns the same object, so callers chain extra fields onto this base body.
     */
    private fun club(id: String) = JSONObject().put("club", id)
    fun page(id: String) = call("/api/clubs/page", club(id))

    /** Clubs matching the query; empty when the reply has none. */
    fun search(q: String) = call("/api/clubs/search", JSONObject().put("q", q))
        .optJSONArray("clubs") ?: JSONArray()

    /** Join by code. */
    fun joinCode(code: String) = call("/api/clubs/join", JSONObject().put("code", code))

    /**
     * Hits the same endpoint as joinCode; the two differ only in sending a "club" id instead of a
     * "code".
     */
    fun joinListed(id: String) = call("/api/clubs/join", club(id))

    /** Found a club; a missing fan_of is sent as an empty string. */
    fun create(kind: String, name: String, mascot: String, c1: String, c2: String, fanOf: String?) =
        call("/api/clubs/create", JSONObject()
            .put("kind", kind).put("name", name).put("mascot", mascot)
            .put("c1", c1).put("c2", c2).put("fan_of", fanOf ?: ""))

    fun leave(id: String) = call("/api/clubs/leave", club(id))
    fun share(id: String) = call("/api/clubs/share", club(id))
    fun show(id: String, on: Boolean) = call("/api/clubs/show", club(id).put("on", on))
    /**
     * `on` is sent as a JSON boolean and `what` as a plain string, both next to the club id.
     */
    fun vote(id: String, what: String, on: Boolean) =
        call("/api/clubs/vote", club(id).put("what", what).put("on", on))

    /** Send the club's deputy refs. */
    fun deputies(id: String, refs: List<String>) =
        call("/api/clubs/deputies", club(id).put("refs", JSONArray(refs)))
    /**
     * The target `to` is sent exactly as given, with no trimming or prefix handling.
     */
    fun handOff(id: String, to: String) = call("/api/clubs/handoff", club(id).put("to", to))
    fun remove(id: String, who: String, reason: String) =
        call("/api/clubs/remove", club(id).put("who", who).put("reason", reason))
    fun rename(id: String, name: String) = call("/api/clubs/rename", club(id).put("name", name))
    fun report(id: String, why: String) = call("/api/clubs/report", club(id).put("why", why))
    fun appeal(id: String, text: String) = call("/api/clubs/appeal", club(id).put("text", text))

    /** Declare a rival club. */
    fun rival(id: String, rival: String) = call("/api/clubs/rival", club(id).put("rival", rival))

    /** Post a cheer for a species by its latin name. */
    fun cheer(latin: String) = call("/api/clubs/cheer", JSONObject().put("latin", latin))

    /** Send the cell this club is at for `level`. */
    fun here(level: String, cell: String) =
        call("/api/clubs/here", JSONObject().put("level", level).put("cell", cell))

    /**
     * When no body is given, the default empty object still sends "{}".
     */
    private fun call(path: String, o: JSONObject = JSONObject()): JSONObject =
        Server.call("POST", path, o.toString().toByteArray())
}
