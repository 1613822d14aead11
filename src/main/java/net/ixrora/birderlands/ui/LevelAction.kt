/*
 * A level claim or challenge: taps the rung on the IO dispatcher and reports each step (busy,
 * HTTP status, refusal code, details, reply) to the caller; LevelAction turns an outcome into text.
 */
package net.ixrora.birderlands.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.ixrora.birderlands.kit.R
import net.ixrora.birderlands.net.Server
import net.ixrora.birderlands.tr
import org.json.JSONArray
import org.json.JSONObject

/** One step: busy, status (0 before a reply, -1 offline), refusal code, details, reply. */
class LevelStep(val busy: Boolean, val status: Int, val code: String, val details: JSONObject?, val reply: JSONObject)

/** The outcome text for a [status] and refusal [code]. */
class LevelAction(val status: Int, val code: String, val p: JSONObject?) {
    val message: String get() = if (status == 200) tr(R.string.level_tapped) else reason(code.ifBlank { "offline" }, p)
}

@Suppress("UNUSED_PARAMETER")
suspend fun runLevelAction(busy: Boolean, status: Int, rung: String, cell: String, teams: JSONArray, onStep: (LevelStep) -> Unit) {
    onStep(LevelStep(true, status, "", null, JSONObject()))
    val r = withContext(Dispatchers.IO) { runCatching { levelPanelTap(rung, cell) } }
    val f = r.exceptionOrNull() as? Server.Failed
    val code = if (r.isSuccess) "" else f?.code ?: "offline"
    onStep(LevelStep(false, if (r.isSuccess) 200 else f?.status ?: -1, code, null, r.getOrDefault(JSONObject())))
}
