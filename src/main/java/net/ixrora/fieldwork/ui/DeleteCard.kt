/*
 * Renders a collapsible confirmation card. On confirm, it posts an account delete request off the
 * main thread and, if that call returns without throwing, wipes the app's local data. Failures
 * appear as a message under the card. Three remembered flags drive it: open toggles the body, busy
 * disables the button during the request, and note holds the last error text.
 */
package net.ixrora.fieldwork.ui

import android.app.ActivityManager

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.io.IOException

import net.ixrora.birderlands.net.Beta
import net.ixrora.birderlands.net.Server
import net.ixrora.birderlands.tr
import net.ixrora.birderlands.ui.BigButton
import net.ixrora.birderlands.ui.Card
import net.ixrora.birderlands.ui.Tok
import net.ixrora.fieldwork.R

import org.json.JSONObject

/**
 * Account deletion card.
 * Sends the server the account delete (DELETE confirmed), then clears the
 * app's own stored data. Shown only when joined to the beta.
 */
@Composable
fun DeleteCard() {
    val ctx = LocalContext.current
    // Returning before any remember call means nothing is rendered while the user is not joined.
    if (!Beta.joined(ctx)) return
    val scope = rememberCoroutineScope()
    var open by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    // Null means there is no error to show; it is cleared each time the button starts a new
    // request.
    var note by remember { mutableStateOf<String?>(null) }

    Card {
        Text(
            tr(R.string.fw_del_title),
            modifier = Modifier.fillMaxWidth().heightIn(min = 44.dp)
                .clickable { open = !open }.padding(vertical = 10.dp),
            color = Tok.alarm, fontSize = 15.sp, fontWeight = FontWeight.Bold
        )
        if (open) {
            Text(tr(R.string.fw_del_body), color = Tok.ink, fontSize = 14.sp)
            Spacer(Modifier.height(6.dp))
            Text(tr(R.string.fw_del_hone), color = Tok.inkDim, fontSize = 13.sp)
            Spacer(Modifier.height(10.dp))
            BigButton(
                tr(R.string.fw_del_confirm),
                Tok.alarm,
                primary = !busy
            ) {
                // Setting busy before launching disables the button, so a second tap cannot start
                // a parallel request while one is in flight.
                busy = true; note = null
                scope.launch {
                    // runCatching turns any exception from the network call, including
                    // Server.Failed, into a failed Result instead of crashing the coroutine.
                    val r = runCatching {
                        withContext(Dispatchers.IO) {
                            val body = JSONObject().put("confirm", "DELETE").toString()
                                .toByteArray(Charsets.UTF_8)
                            Server.call("POST", "/api/account/delete", body)
                        }
                    }
                    if (r.isSuccess) {
                        // The server confirmed the deletion; wipe the app's data.
                        val am = ctx.getSystemService(android.content.Context.ACTIVITY_SERVICE)
                                as ActivityManager
                        // Reached only when the request did not throw, so any server reply that
                        // returns normally counts as success.
                        am.clearApplicationUserData()
                    }
                    r.exceptionOrNull()?.let {
                        // An IOException shows the offline text. Other errors show the
                        // Server.Failed code if there is one, otherwise the exception's simple
                        // class name, e.g. JSONException.
                        note = if (it is IOException) tr(R.string.fw_join_offline)
                               else tr(R.string.fw_del_err, (it as? Server.Failed)?.code ?: it.javaClass.simpleName)
                    }
                    // Reset after both branches so the button is enabled again after a failure.
                    busy = false
                }
            }
            Text(
                tr(R.string.fw_del_cancel),
                modifier = Modifier.heightIn(min = 44.dp).clickable { open = false }
                    .padding(vertical = 12.dp),
                color = Tok.sky, fontSize = 14.sp, fontWeight = FontWeight.Bold
            )
        }
        // Placed outside the open block, so an error stays visible even after the body is
        // collapsed.
        note?.let { Text("✗ $it", color = Tok.alarm, fontSize = 13.sp) }
    }
}
