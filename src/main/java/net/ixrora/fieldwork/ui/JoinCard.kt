/*
 * Shows a card for redeeming a join code, or `UpdatesCard` once the device has joined. The join
 * state starts from `Beta.joined` and flips to true after a successful redeem, which swaps the
 * card on the next recomposition. The code field and age checkbox feed a button that redeems on
 * the IO dispatcher. On success it starts a background sync and update fetch; on failure it shows
 * an offline or error note.
 */
package net.ixrora.fieldwork.ui

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.ixrora.birderlands.engine.AgeBand
import net.ixrora.birderlands.net.Beta
import net.ixrora.birderlands.net.Server
import net.ixrora.birderlands.net.Updater
import net.ixrora.birderlands.tr
import net.ixrora.birderlands.ui.Card
import net.ixrora.birderlands.ui.Tok
import net.ixrora.birderlands.ui.UpdatesCard
import net.ixrora.fieldwork.R

@Composable
fun JoinOrUpdatesCard() {
    val ctx = LocalContext.current
    var joined by remember { mutableStateOf(Beta.joined(ctx)) }
    if (joined) { UpdatesCard(); return }

    val scope = rememberCoroutineScope()
    // Prefills a code saved earlier by `Beta`, or an empty field when `pendingCode` returns null.
    var code by remember { mutableStateOf(Beta.pendingCode(ctx) ?: "") }
    var adult by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    var note by remember { mutableStateOf<String?>(null) }

    Card {
        Text("🔑 " + tr(R.string.fw_join_title), color = Tok.ink,
            fontSize = 17.sp, fontWeight = FontWeight.ExtraBold)
        Text(tr(R.string.fw_join_body), color = Tok.inkDim, fontSize = 13.sp)

        // Input is upper-cased and cut to 12 characters, so separators still fit: "abcd-efgh"
        // becomes "ABCD-EFGH".
        Input(code, { code = it.uppercase().take(12) }, tr(R.string.fw_join_code), KeyboardType.Ascii, false)
        Row(Modifier.fillMaxWidth().heightIn(min = 48.dp).clickable { adult = !adult }.padding(vertical = 8.dp),
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            Text((if (adult) "☑ " else "☐ ") + tr(R.string.fw_join_adult),
                color = Tok.ink, fontSize = 15.sp)
        }

        // Only letters and digits count, so "ABCD-EFGH" becomes "ABCDEFGH". That is length 8,
        // which with the box ticked marks the button primary.
        val c = code.filter { it.isLetterOrDigit() }
        Pill(if (busy) tr(R.string.fw_join_joining) else tr(R.string.fw_join_go),
            enabled = !busy && c.length == 8 && adult, onClick = {
            busy = true; note = null
            scope.launch {
                val r = runCatching {
                    // The redeem runs off the main thread, always with `AgeBand.ADULT`. Any
                    // throwable it raises ends up in `r`.
                    withContext(Dispatchers.IO) { Beta.redeem(ctx, c, AgeBand.ADULT) }
                }
                if (r.isSuccess) {
                    joined = true
                    note = tr(R.string.fw_join_done)
                    // Runs as a child of the redeem coroutine. Each call is wrapped on its own, so
                    // a failed sync still lets the fetch run, and neither failure is shown.
                    launch(Dispatchers.IO) {
                        runCatching { Beta.sync(ctx) }
                        runCatching { Updater.fetch(ctx) }
                    }
                }
                r.onFailure {
                    // An `IOException` shows the offline text. A `Server.Failed` shows its code,
                    // and anything else shows its class's simple name.
                    note = if (it is IOException) tr(R.string.fw_join_offline)
                           else tr(R.string.fw_join_err, (it as? Server.Failed)?.code ?: it.javaClass.simpleName)
                }
                // Reached on both outcomes, so the button label always returns from the joining
                // text.
                busy = false
            }
        })
        note?.let { Text(it, color = Tok.dawn, fontSize = 13.sp) }
        Text(tr(R.string.fw_updates_need_join), color = Tok.inkDim, fontSize = 12.sp)
    }
}
