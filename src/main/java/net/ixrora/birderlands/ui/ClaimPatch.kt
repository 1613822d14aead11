/*
 * Claims a cell with a stake and the current visibility through PatchesApi on the IO dispatcher,
 * and keeps busy true for the whole attempt. On success it sets won, gives long-press haptic
 * feedback, starts a panel reload and calls onChanged. On failure it builds a note with reason,
 * passing the server's error code, or "offline" for any other exception.
 */
package net.ixrora.birderlands.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import net.ixrora.birderlands.data.PatchesApi
import net.ixrora.birderlands.net.Server
import org.json.JSONObject

suspend fun claimPatch(busy: MutableState<Boolean>, note: MutableState<String?>, context: Context, cell: String, stake: Int, vis: MutableState<String>, haptics: HapticFeedback, onChanged: () -> Unit, won: MutableState<Boolean>, scope: CoroutineScope, info: MutableState<JSONObject?>) {
    busy.value = true
    note.value = null
    val result = runCatching {
        withContext(Dispatchers.IO) {
            PatchesApi.claim(context, cell, stake, vis.value)
        }
    }
    if (result.isSuccess) {
        won.value = true
        haptics.performHapticFeedback(HapticFeedbackType.LongPress)
        patchPanelReload(scope, context, cell, info, note)
        onChanged.invoke()
        // Holds busy true for 1.5 seconds after a win before it is cleared.
        delay(1500L)
    }
    val error = result.exceptionOrNull()
    if (error != null) {
        val failed = error as? Server.Failed
        val code = failed?.code ?: "offline"
        note.value = reason(code, info.value)
    }
    busy.value = false
}
