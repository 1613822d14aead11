/*
 * Sends one walls request for a cell off the main thread while busy stays true. Success clears ask
 * and calls onDone; failure fills note.
 */
package net.ixrora.birderlands.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.ixrora.birderlands.data.PatchesApi
import org.json.JSONObject

private suspend fun bolsterRowRun(
    busy: MutableState<Boolean>,
    note: MutableState<String?>,
    ctx: Context,
    cell: String?,
    k: String,
    stoneUnits: Int,
    spend: Int,
    onDone: (JSONObject) -> Unit,
    ask: MutableState<String?>,
) {
    busy.value = true; note.value = null
    runCatching {
        withContext(Dispatchers.IO) {
            // Kind stone sends stoneUnits times three (4 units give 12), and other kinds send
            // spend; a null cell throws here, and the error ends up in note.
            PatchesApi.walls(ctx, cell!!, if (k == "stone") stoneUnits * 3 else spend, k)
        }
    }.onSuccess { ask.value = null; onDone(it) }
     .onFailure { note.value = it.failText() }
    busy.value = false
}
