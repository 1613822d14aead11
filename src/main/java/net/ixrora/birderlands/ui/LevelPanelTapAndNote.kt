/*
 * Taps a cell on the IO dispatcher, keeping busy true meanwhile, and records the reply in info or
 * an error in note.
 */
package net.ixrora.birderlands.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.ixrora.birderlands.kit.R
import net.ixrora.birderlands.tr
import net.ixrora.birderlands.net.Server
import org.json.JSONObject

internal suspend fun levelPanelTapAndNote(
    busy: MutableState<Boolean>, note: MutableState<String?>,
    rung: String, cell: String, info: MutableState<JSONObject?>,
) {
    // Clearing note drops any earlier error before the new attempt.
    busy.value = true; note.value = null
    withContext(Dispatchers.IO) { runCatching { levelPanelTap(rung, cell) } }
        .onSuccess { info.value = it }
        .onFailure { note.value = tr(R.string.beta_err_other, (it as? Server.Failed)?.code ?: "offline") }
    // runCatching catches a failed tap, so this reset also follows failures.
    busy.value = false
}
