/*
 * Asks the server to set home on the IO dispatcher, then shows the outcome in the caller's UI
 * states.
 */
package net.ixrora.birderlands.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.ixrora.birderlands.kit.R
import net.ixrora.birderlands.tr
import net.ixrora.birderlands.net.Server
import org.json.JSONObject

internal suspend fun homeCardApplyHome(
    town: JSONObject, me: MutableState<JSONObject?>, changing: MutableState<Boolean>,
    q: MutableState<String>, note: MutableState<String?>,
) {
    // The states change only after the result is back on the caller's context. On failure, note
    // shows the Server.Failed code, or "offline" for any other error.
    withContext(Dispatchers.IO) { homeCardSetHome(town) }
        .onSuccess { me.value = it; changing.value = false; q.value = "" }
        .onFailure { note.value = tr(R.string.beta_err_other, (it as? Server.Failed)?.code ?: "offline") }
}
