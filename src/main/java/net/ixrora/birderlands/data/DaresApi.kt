/*
 * Sends dare actions to the server. mine is a GET, and every other action POSTs a small JSON body
 * through call. A body is keyed by the dare "id", except create, which names the "friend" instead.
 */
package net.ixrora.birderlands.data

import net.ixrora.birderlands.net.Server
import org.json.JSONObject

/** Dare endpoints on the server. */
object DaresApi {
    fun mine(): JSONObject = Server.call("GET", "/api/dares/mine")
    fun create(friend: String, kind: String, guide: Int) = call("/api/dares/new",
        JSONObject().put("friend", friend).put("kind", kind).put("guide", guide))
    fun answer(id: String, yes: Boolean, guide: Int) = call("/api/dares/answer",
        JSONObject().put("id", id).put("yes", yes).put("guide", guide))
    fun start(id: String) = call("/api/dares/start", JSONObject().put("id", id))
    fun report(id: String, score: Double) = call("/api/dares/report",
        JSONObject().put("id", id).put("score", score))
    /**
     * The `key` argument goes out under the "title" field.
     */
    fun title(id: String, key: String) = call("/api/dares/title",
        JSONObject().put("id", id).put("title", key))

    private fun call(path: String, o: JSONObject) =
        Server.call("POST", path, o.toString().toByteArray())
}
