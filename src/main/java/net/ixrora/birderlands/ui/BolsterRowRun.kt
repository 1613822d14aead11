/*
 * BolsterRow: the walls row of a settled patch, one button for stone and one for palisade.
 * bolsterRowRun sends one walls request for a cell off the main thread while busy stays true. Success clears ask
 * and calls onDone; failure fills note.
 */
package net.ixrora.birderlands.ui

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.ixrora.birderlands.data.PatchesApi
import net.ixrora.birderlands.kit.R
import net.ixrora.birderlands.tr
import org.json.JSONObject

/** Stone goes by 4 units (sent as 12), palisade spends the same 12 points; both need that many points in [hp]. */
@Composable
fun BolsterRow(patch: JSONObject, hp: Int, onDone: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val busy = remember { mutableStateOf(false) }
    val note = remember { mutableStateOf<String?>(null) }
    val ask = remember { mutableStateOf<String?>(null) }
    Column {
        Text("🧱 " + tr(R.string.walls_title), color = Tok.ink, fontWeight = FontWeight.Bold)
        for ((k, label) in listOf("stone" to R.string.walls_stone, "palisade" to R.string.walls_palisade)) {
            Action(tr(label), !busy.value && hp >= 12) {
                ask.value = k
                scope.launch { bolsterRowRun(busy, note, ctx, patch.optString("cell").ifEmpty { null }, k, 4, 12, { onDone() }, ask) }
            }
        }
        note.value?.let { Text(it, color = Tok.alarm, fontSize = 13.sp) }
    }
}

private suspend fun bolsterRowRun(
    busy: MutableState<Boolean>,
    note: MutableState<String?>,
    ctx: Context,
    cell: String?,
    kind: String,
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
            PatchesApi.walls(ctx, cell!!, if (kind == "stone") stoneUnits * 3 else spend, kind)
        }
    }.onSuccess { ask.value = null; onDone(it) }
     .onFailure { note.value = it.failText() }
    busy.value = false
}
