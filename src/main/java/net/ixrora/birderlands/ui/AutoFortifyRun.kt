/*
 * Runs one spread request on the IO dispatcher while the shared busy flag is true. Success closes
 * the asking prompt and passes the JSON to onDone; failure puts the error text into note.
 */
package net.ixrora.birderlands.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.ixrora.birderlands.data.PatchesApi
import org.json.JSONObject

private suspend fun autoFortifyRun(
    busy: MutableState<Boolean>,
    note: MutableState<String?>,
    ctx: Context,
    spend: Int,
    cells: List<String>,
    kind: MutableState<String>,
    pick: MutableState<Boolean>,
    onDone: (JSONObject) -> Unit,
    asking: MutableState<Boolean>,
) {
    busy.value = true; note.value = null
    runCatching {
        withContext(Dispatchers.IO) {
            // When pick is false, null is sent in place of cells, so the chosen list is ignored.
            PatchesApi.spread(
                ctx, spend, kind.value,
                if (pick.value) cells else null,
            )
        }
    }.onSuccess { asking.value = false; onDone(it) }
     .onFailure { note.value = it.failText() }
    busy.value = false
}
