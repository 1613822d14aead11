/*
 * Shows a card built from a JSON status that is fetched once when the card appears: it lists the
 * user's open or rejected asks and the mutes they hold, and it offers a form to ask for a new
 * mute. All UI state lives in remembered variables inside MuteCard. The document picker stores the
 * picked bytes in that state, and the send button gathers the proof fields, the picked bytes and
 * the last known place. Both asking and unmuting go through send, which runs the API call off the
 * main thread. On success send replaces the status, collapses the form and drops the document; on
 * failure it sets a message chosen by muteReason.
 */
package net.ixrora.birderlands.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.ixrora.birderlands.data.MutesApi
import net.ixrora.birderlands.engine.macro.Grid
import net.ixrora.birderlands.kit.R
import net.ixrora.birderlands.net.Server
import net.ixrora.birderlands.tr
import org.json.JSONObject

/** Card for asking to mute the cell around your last known place with a
 *  proof document, listing open asks and held mutes, and unmuting. */
@Composable
fun MuteCard() {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Stays null until the first fetch returns, and also when that fetch fails, so in both cases
    // the ask and held lists are simply not drawn.
    var status by remember { mutableStateOf<JSONObject?>(null) }
    var open by remember { mutableStateOf(false) }   // ask form expanded?
    var proof by remember { mutableStateOf("DEED") }
    var proofDate by remember { mutableStateOf("") }
    var leaseEnd by remember { mutableStateOf("") }
    // Holds the picked file's bytes; null means no document is chosen, and a null document blocks
    // sending.
    var doc by remember { mutableStateOf<ByteArray?>(null) }
    var msg by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }

    // Keyed on Unit, so this fetch runs once each time the card enters composition; getOrNull
    // swallows any failure and shows no message.
    LaunchedEffect(Unit) {
        status = withContext(Dispatchers.IO) {
            runCatching { MutesApi.mine(ctx) }.getOrNull()
        }
    }

    // Reads the picked document; unreadable or oversized files leave no document.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { u ->
            doc = try {
                // A null stream, an exception while reading, or a file over 4,500,000 bytes all
                // leave doc as null.
                ctx.contentResolver.openInputStream(u)?.use { it.readBytes() }
                    ?.takeIf { it.size <= 4_500_000 }   // small enough to send
            } catch (e: Throwable) { null }
        }
        // This runs after the assignment, so doc already holds the new result; a cancelled pick
        // (null uri) leaves both doc and msg untouched.
        if (uri != null && doc == null) msg = tr(R.string.mute_doc_too_big)
    }

    val fieldColors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = Tok.ink, unfocusedTextColor = Tok.ink,
        focusedBorderColor = Tok.chorus, unfocusedBorderColor = Tok.twig,
    )

    Column(
        Modifier.fillMaxWidth().background(Tok.canopy, RoundedCornerShape(18.dp)).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text("🔇 ${tr(R.string.mute_card_title)}", color = Tok.ink, fontWeight = FontWeight.Bold)
        Text(tr(R.string.mute_card_body), color = Tok.inkDim, fontSize = 13.sp)

        status?.let { s ->
            // open or rejected asks
            s.optJSONArray("asks")?.let { asks ->
                for (i in 0 until asks.length()) {
                    val a = asks.getJSONObject(i)
                    // Any status other than "open" is shown as rejected; a missing days or
                    // need_days value shows as 0.
                    val line = if (a.optString("status") == "open")
                        "⏳ " + tr(R.string.mute_status_open, a.optInt("days"), a.optInt("need_days"))
                    else "✕ " + tr(R.string.mute_status_rejected)
                    Text(line, color = Tok.gold, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
            }
            // your mutes
            s.optJSONArray("held")?.let { held ->
                for (i in 0 until held.length()) {
                    val h = held.getJSONObject(i)
                    Text("🔇 " + tr(R.string.mute_held, h.optString("until")),
                        color = Tok.chorus, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    // The renewal warning appears only when the server marks this mute with a true
                    // renew flag.
                    if (h.optBoolean("renew")) {
                        Text("⚠ " + tr(R.string.mute_renew, h.optString("until")),
                            color = Tok.dawn, fontSize = 13.sp)
                    }
                    Text("↩ " + tr(R.string.mute_unmute),
                        color = Tok.sky, fontWeight = FontWeight.Bold, fontSize = 14.sp,
                        modifier = Modifier.heightIn(min = 44.dp)
                            .clickable(enabled = !busy) {
                                // This passes the same close and clearDoc callbacks as asking, so
                                // a successful unmute also collapses the ask form and drops any
                                // chosen document. A missing cell key throws inside call, where
                                // send catches it and shows the generic message.
                                send(scope, { busy = it }, { msg = it }, { status = it }, { open = false }, { doc = null }) {
                                    MutesApi.unmute(ctx, h.getString("cell"))
                                }
                            }.padding(vertical = 12.dp))
                    // Falls back to 30 days when the status has no cooldown_days, and is repeated
                    // under each held mute.
                    Text(tr(R.string.mute_unmute_note, s.optInt("cooldown_days", 30)),
                        color = Tok.inkDim, fontSize = 12.sp)
                }
            }
        }

        // Only a successful send sets open back to false; the form has no other close control.
        if (!open) {
            Text(tr(R.string.mute_start), color = Tok.sky, fontWeight = FontWeight.Bold, fontSize = 14.sp,
                modifier = Modifier.heightIn(min = 44.dp).clickable { open = true }.padding(vertical = 12.dp))
        } else {
            // proof kind
            Text(tr(R.string.mute_proof_label), color = Tok.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            // Each pair maps the code sent as proofKind to its label; the selection is kept as
            // that code, starting at DEED.
            listOf("DEED" to R.string.mute_proof_deed, "TITLE" to R.string.mute_proof_title,
                "TAX_BILL" to R.string.mute_proof_tax, "REGISTRY" to R.string.mute_proof_registry,
                "LEASE" to R.string.mute_proof_lease).forEach { (k, res) ->
                val sel = proof == k
                Text((if (sel) "◉ " else "○ ") + tr(res),
                    color = if (sel) Tok.chorus else Tok.ink, fontSize = 14.sp,
                    modifier = Modifier.fillMaxWidth().heightIn(min = 44.dp).clickable { proof = k }.padding(vertical = 10.dp))
            }

            // dates are kept to at most 10 characters
            OutlinedTextField(value = proofDate, onValueChange = { proofDate = it.take(10) },
                modifier = Modifier.fillMaxWidth(), label = { Text(tr(R.string.mute_proof_date)) },
                singleLine = true, colors = fieldColors)
            if (proof == "LEASE") {
                OutlinedTextField(value = leaseEnd, onValueChange = { leaseEnd = it.take(10) },
                    modifier = Modifier.fillMaxWidth(), label = { Text(tr(R.string.mute_lease_until)) },
                    singleLine = true, colors = fieldColors)
            }
            // The label and colour switch on whether picked bytes are held.
            Text(if (doc != null) "✓ " + tr(R.string.mute_doc_chosen) else "📄 " + tr(R.string.mute_pick_doc),
                color = if (doc != null) Tok.chorus else Tok.sky, fontWeight = FontWeight.Bold, fontSize = 14.sp,
                modifier = Modifier.fillMaxWidth().heightIn(min = 44.dp).clickable { picker.launch("*/*") }.padding(vertical = 12.dp))

            Text(tr(R.string.mute_privacy), color = Tok.inkDim, fontSize = 12.sp)
            Text(tr(R.string.mute_send), color = Tok.night, fontWeight = FontWeight.ExtraBold,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth().heightIn(min = 44.dp)
                    .background(Tok.chorus, RoundedCornerShape(22.dp))
                    .clickable(enabled = !busy) {
                        // Copying doc into a local val lets the null check smart-cast, and the ask
                        // then sends the bytes held at tap time even if doc changes later.
                        val d = doc
                        if (d == null) { msg = tr(R.string.mute_pick_doc); return@clickable }
                        // Runs on the main thread before any coroutine starts; with no place, the
                        // ask is never made.
                        val place = MutesApi.lastPlace(ctx)
                        if (place == null) { msg = tr(R.string.mute_need_place); return@clickable }
                        send(scope, { busy = it }, { msg = it }, { status = it }, { open = false }, { doc = null }) {
                            // grid cell at level 9 around the last known place
                            val cell = Grid.cell(place.first, place.second, Grid.TACTICAL)
                            // The date text is trimmed but not checked here, so bad dates come
                            // back as server codes such as date or proof_date.
                            MutesApi.ask(ctx, cell,
                                proof = proof,
                                issued = proofDate.trim(),
                                leaseEnd = if (proof == "LEASE") leaseEnd.trim() else null,
                                doc = d)
                        }
                    }.padding(12.dp))
        }

        // A message stays shown until the next send clears it or a failed pick replaces it.
        msg?.let { Text(it, color = Tok.alarm, fontSize = 13.sp) }
    }
}

/**
 * Runs one API call for the card without holding its state: the caller passes setters for busy,
 * message and status, plus close and clearDoc, and send reports every outcome through them.
 */
private fun send(
    scope: CoroutineScope,
    setBusy: (Boolean) -> Unit,
    setMsg: (String?) -> Unit,
    setStatus: (JSONObject?) -> Unit,
    close: () -> Unit,
    clearDoc: () -> Unit,
    call: () -> JSONObject,
) {
    // Both are set before the launch, so the buttons tied to busy disable on the next
    // recomposition and old errors vanish at once.
    setBusy(true); setMsg(null)
    scope.launch {
        // runCatching inside the IO context turns any throwable from call into a failed Result, so
        // nothing escapes the coroutine.
        val result = withContext(Dispatchers.IO) { runCatching { call() } }
        // Busy is cleared in both outcomes, before either branch runs, so the buttons come back
        // even after an error.
        setBusy(false)
        result.onSuccess { st -> setStatus(st); close(); clearDoc() }
        // Only Server.Failed carries a code; anything else maps to "other". For example, a
        // Server.Failed with code cooldown shows mute_err_cooldown, and an IOException shows
        // mute_err_other.
        result.onFailure { e ->
            setMsg(muteReason((e as? Server.Failed)?.code ?: "other"))
        }
    }
}

/**
 * date and proof_date share one text, doc reuses the too-big text, and any unknown code falls back
 * to the generic message.
 */
private fun muteReason(code: String): String = when (code) {
    "lease_ended" -> tr(R.string.mute_err_lease)
    "tenant_decides" -> tr(R.string.mute_err_tenant)
    "date" -> tr(R.string.mute_err_date)
    "proof_date" -> tr(R.string.mute_err_date)
    "proof_old" -> tr(R.string.mute_err_old)
    "doc" -> tr(R.string.mute_doc_too_big)
    "cooldown" -> tr(R.string.mute_err_cooldown)
    else -> tr(R.string.mute_err_other)
}
