/*
 * A Compose account card that switches between two views based on HoneAccount.state. When signed
 * in, it shows the outbox count from Field.totals and a send action. Otherwise it shows a sign-in
 * form that uses either a password or a six-digit code sent by e-mail. Card-level busy and err
 * hold the progress and last error of a sign-in attempt. Each attempt runs in a coroutine from the
 * composition scope, and runCatching turns any failure into on-screen text. Input and Pill give
 * text fields and buttons the shared look.
 */
package net.ixrora.fieldwork.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale
import net.ixrora.birderlands.tr
import net.ixrora.birderlands.ui.BigButton
import net.ixrora.birderlands.ui.Card
import net.ixrora.birderlands.ui.Tok
import net.ixrora.fieldwork.R
import net.ixrora.fieldwork.data.Field
import net.ixrora.fieldwork.data.HoneAccount

/**
 * The account card: signs in by password or by an e-mailed code, and once
 * signed in shows what waits in the outbox and sends it on request.
 */
@Composable
fun HoneAccountCard() {
    val ctx = LocalContext.current
    // Collecting as state recomposes the card on every emission, so signing in or out swaps the
    // two views without any local flag.
    val s by HoneAccount.state.collectAsState()
    // Read only for its outbox figure, so the pending count updates whenever Field totals change.
    val totals by Field.totals.collectAsState()
    val scope = rememberCoroutineScope()
    // Kept at card level, above both forms, so a running attempt and its error survive switching
    // between password and code entry; busy also disables the buttons so a second request cannot
    // start mid-flight.
    val busy = remember { mutableStateOf(false) }
    val err = remember { mutableStateOf<String?>(null) }

    // A non-blank Failure message, else the generic offline text.
    fun failText(e: Throwable): String =
        (e as? HoneAccount.Failure)?.message?.ifBlank { null } ?: tr(R.string.fw_acct_offline)

    Card {
        Text("🔗 ${tr(R.string.fw_acct_title)}", color = Tok.ink, fontWeight = FontWeight.Bold)

        // A non-null handle is the only test for the signed-in view.
        if (s.handle != null) {
            Text(tr(R.string.fw_acct_signed_in, s.handle.orEmpty()), color = Tok.chorus, fontSize = 14.sp)

            // How many entries wait in the outbox.
            val held = HoneAccount.pending(ctx, totals.outbox)
            Text(tr(R.string.fw_hone_pending, held), color = Tok.inkDim, fontSize = 13.sp)

            s.lastSent?.let {
                Text(tr(R.string.fw_acct_sent, it), color = Tok.sky, fontSize = 13.sp)
            }
            // A blank error string still shows something: the generic offline text.
            s.error?.let {
                Text(it.ifBlank { tr(R.string.fw_acct_offline) }, color = Tok.dawn, fontSize = 13.sp)
            }

            // Offered only while something waits.
            Spacer(Modifier.height(8.dp))
            // Delivery is fired on IO and its result is not awaited here; progress and outcome
            // return through s.sending, s.lastSent and s.error on the state flow. With held at 0
            // the button stays disabled.
            Pill(
                tr(if (s.sending) R.string.fw_acct_sending else R.string.fw_acct_send),
                enabled = !s.sending && held > 0,
            ) { scope.launch(Dispatchers.IO) { HoneAccount.deliver(ctx) } }

            // The clickable sits before the padding, so the padded area is tappable too, and the
            // height is at least 44dp.
            Text(tr(R.string.fw_acct_sign_out), color = Tok.sky, fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.heightIn(min = 44.dp).clickable { HoneAccount.signOut(ctx) }.padding(vertical = 12.dp))
            // Ends the Card content early, so none of the sign-in form composes.
            return@Card
        }

        Text(tr(R.string.fw_acct_body), color = Tok.inkDim, fontSize = 14.sp)
        // Phones that can't link get a notice instead of the form.
        if (!HoneAccount.canLink()) {
            Text(tr(R.string.fw_acct_old_phone), color = Tok.dawn, fontSize = 13.sp)
            return@Card
        }

        // These are remembered only on the signed-out path and keep their values while it stays
        // composed.
        val email = remember { mutableStateOf("") }
        val pass = remember { mutableStateOf("") }
        val sent = remember { mutableStateOf(false) }   // code requested, waiting for it to be typed
        val code = remember { mutableStateOf("") }       // typed code
        val consent = remember { mutableStateOf(false) } // consent checkbox
        Spacer(Modifier.height(8.dp))
        Input(email.value, { email.value = it }, tr(R.string.fw_acct_email), KeyboardType.Email)
        if (sent.value) {
            Text(tr(R.string.fw_acct_code_sent, email.value),
                color = Tok.inkDim, fontSize = 13.sp)
            // Non-digits are dropped and the result is capped at six, so pasting "12-34 567"
            // yields "123456".
            Input(code.value, { code.value = it.filter(Char::isDigit).take(6) }, tr(R.string.fw_acct_code),
                KeyboardType.Number)
            // The whole row toggles consent, giving a target at least 48dp high instead of just
            // the box.
            Row(Modifier.fillMaxWidth().heightIn(min = 48.dp).clickable { consent.value = !consent.value },
                verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = consent.value, onCheckedChange = { consent.value = it },
                    colors = CheckboxDefaults.colors(checkedColor = Tok.chorus, checkmarkColor = Tok.night))
                Text(tr(R.string.fw_acct_consent), color = Tok.ink, fontSize = 13.sp)
            }
            // Enabled only with exactly six digits and no request running; consent does not gate
            // it.
            Pill(tr(R.string.fw_acct_code_go), enabled = !busy.value && code.value.length == 6) {
                busy.value = true; err.value = null
                scope.launch {
                    // the check itself runs on the IO dispatcher
                    val r = withContext(Dispatchers.IO) {
                        // The consent flag is passed at its current value, checked or not.
                        runCatching { HoneAccount.codeFinish(ctx, email.value.trim(), code.value, consent.value, tr(R.string.fw_acct_consent)) }
                    }
                    // On success err stays null, and the switch to the signed-in view comes from
                    // the state flow, not from here.
                    busy.value = false
                    r.exceptionOrNull()?.let { e -> err.value = failText(e) }
                }
            }
            // Back returns to the password form and clears the typed code while keeping the
            // e-mail.
            Text(tr(R.string.fw_back), color = Tok.sky, fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.heightIn(min = 44.dp).clickable { sent.value = false; code.value = "" }.padding(vertical = 12.dp))
        } else {
            Input(pass.value, { pass.value = it }, tr(R.string.fw_acct_password), KeyboardType.Password, true)
            Spacer(Modifier.height(8.dp))
            // Only a minimal check: "a@" with any one-character password enables the button.
            Pill(tr(R.string.fw_acct_sign_in), enabled = !busy.value && email.value.contains('@') && pass.value.length > 0) {
                busy.value = true; err.value = null
                scope.launch {
                    val r = withContext(Dispatchers.IO) {
                        runCatching { HoneAccount.login(ctx, email.value.trim(), pass.value) }
                    }
                    busy.value = false
                    r.exceptionOrNull()?.let { e -> err.value = failText(e) }
                }
            }
            // The code link needs the same '@' check as sign-in and is disabled while busy.
            Text(tr(R.string.fw_acct_code_start), color = Tok.sky, fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.heightIn(min = 44.dp).clickable(enabled = !busy.value && email.value.contains('@')) {
                    busy.value = true; err.value = null
                    scope.launch {
                        // Any failure here is shown as the generic offline text rather than
                        // passing through failText.
                        runCatching { withContext(Dispatchers.IO) { HoneAccount.codeStart(email.value.trim(), Locale.getDefault().language) } }
                            .onFailure { err.value = tr(R.string.fw_acct_offline) }
                            // Set once a code was sent, which moves the form to code entry.
                            .onSuccess { sent.value = true }
                        busy.value = false
                    }
                }.padding(vertical = 12.dp))
        }
        // One shared progress line for whichever request is running, reusing the sending text.
        if (busy.value) Text(tr(R.string.fw_acct_sending), color = Tok.inkDim, fontSize = 13.sp)
        // Shown below either form; each new attempt clears it first.
        err.value?.let { Text(it, color = Tok.dawn, fontSize = 13.sp, modifier = Modifier.padding(top = 6.dp)) }
    }
}

/**
 * A single-line outlined field; password masks the text, and type only picks the keyboard without
 * validating the input.
 */
@Composable
fun Input(value: String, onChange: (String) -> Unit, label: String, type: KeyboardType, password: Boolean = false) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = type),
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Tok.ink, unfocusedTextColor = Tok.ink,
            focusedBorderColor = Tok.chorus, unfocusedBorderColor = Tok.twig,
            focusedLabelColor = Tok.chorus, unfocusedLabelColor = Tok.inkDim,
            cursorColor = Tok.chorus,
        ),
    )
}

/**
 * Forwards to BigButton unchanged, so every button on the card has the same look.
 */
@Composable
fun Pill(text: String, enabled: Boolean = true, onClick: () -> Unit) {
    BigButton(text, primary = enabled, onClick = onClick)
}
