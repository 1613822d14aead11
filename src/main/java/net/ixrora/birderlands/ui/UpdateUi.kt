/*
 * Draws the app's update interface in Compose: a banner that either asks the first-run question or
 * reports an update with download or install buttons, a shared progress meter, and a settings
 * card. Both UpdateBanner and UpdatesCard collect Updater.state and pass each non-null State to
 * UpdateMeter. The banner reads Updater.asked to choose between the question and the status view,
 * and it hands each answer to Updater.setAuto. Downloads and installs run on the IO dispatcher
 * from a remembered coroutine scope. The card also shows the stored Changelog and a hidden test
 * that is unlocked by tapping the version line.
 */
package net.ixrora.birderlands.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import net.ixrora.birderlands.kit.R
import net.ixrora.birderlands.net.Changelog
import net.ixrora.birderlands.net.Updater
import net.ixrora.birderlands.tr

// UpdateBanner, in-app "update available" prompt. Shows nothing until [Updater]
// has a state.
@Composable
fun UpdateBanner() {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val st by Updater.state.collectAsState()
    val auto by Updater.asked.collectAsState()
    // Load the saved first-run choice.
    LaunchedEffect(Unit) { Updater.loadAsked(ctx) }
    // Set by "later"; hides the banner while it stays remembered.
    var quiet by remember { mutableStateOf(false) }
    // The LaunchedEffect sits above these early returns so loadAsked still runs on first
    // composition while Updater.state is null.
    val s = st ?: return
    // quiet lives only in remember, so "later" hides the banner until this composable leaves
    // composition and then resets to false.
    if (quiet) return
    // auto holds Updater.asked, not the update setting; false means the first-run choice has not
    // been answered.
    if (!auto) {
        // Not asked yet: let the person choose between automatic updates and being shown them.
        Column(
            modifier = Modifier.widthIn(max = 520.dp).fillMaxWidth()
                .background(Tok.bough, RoundedCornerShape(16.dp))
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text("↻ " + tr(R.string.update_ask_title), color = Tok.ink,
                fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
            Text(tr(R.string.update_ask_body), color = Tok.inkDim, fontSize = 13.sp)
            Text(tr(R.string.update_ask_auto),
                color = Tok.night, fontWeight = FontWeight.ExtraBold,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth().heightIn(min = 44.dp)
                    .background(Tok.chorus, RoundedCornerShape(22.dp))
                    .clickable { Updater.setAuto(ctx, true) }
                    .padding(12.dp))
            Text(tr(R.string.update_ask_show),
                color = Tok.ink, fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth().heightIn(min = 44.dp)
                    .clickable { Updater.setAuto(ctx, false) }
                    .padding(12.dp))
        }
        return
    }
    // Reads the stored setting directly; comparing with true makes a null result count as manual.
    val autoRun = Updater.auto(ctx) == true
    Column(
        modifier = Modifier.widthIn(max = 520.dp).fillMaxWidth()
            .background(Tok.bough, RoundedCornerShape(16.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Flags are checked in priority order, so a State with busy and ready both true shows the
        // downloading line, and installing overrides both.
        val wait = when {
            s.installing -> "↻ " + tr(R.string.update_installing)
            s.busy -> "↓ " + tr(R.string.update_downloading, s.name)
            s.ready -> "★ " + tr(if (autoRun) R.string.update_ready else R.string.update_ready_manual, s.name)
            else -> "↓ " + tr(R.string.update_available, s.name, s.sizeMb)
        }
        Text(wait, color = Tok.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        // The meter draws nothing unless the state is busy or installing.
        UpdateMeter(s)
        // The buttons are hidden during a download or install, so the banner cannot start a second
        // one.
        if (!s.busy && !s.installing) {
            Row(verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(tr(if (s.ready) R.string.update_now else R.string.update_download),
                    color = Tok.night, fontWeight = FontWeight.ExtraBold,
                    modifier = Modifier.heightIn(min = 44.dp)
                        .background(Tok.chorus, RoundedCornerShape(22.dp))
                        .clickable {
                            // Work runs on IO to keep it off the main thread; s is the State
                            // captured at composition, and runCatching drops any exception, so a
                            // failure shows no message here.
                            scope.launch(kotlinx.coroutines.Dispatchers.IO) {
                                runCatching { if (s.ready) Updater.install(ctx) else Updater.fetch(ctx, true) }
                            }
                        }
                        .padding(horizontal = 18.dp, vertical = 12.dp))
                // "Later" only sets quiet, which hides the whole banner, including its status
                // line.
                Text(tr(R.string.update_later),
                    color = Tok.inkDim, fontWeight = FontWeight.Bold,
                    modifier = Modifier.heightIn(min = 44.dp)
                        .clickable { quiet = true }
                        .padding(horizontal = 12.dp, vertical = 12.dp))
            }
        }
    }
}

/**
 * Installing shows an indeterminate bar, busy shows a determinate bar with a text line, and any
 * other state draws nothing.
 */
@Composable
fun UpdateMeter(s: Updater.State) {
    if (s.installing) {
        LinearProgressIndicator(modifier = Modifier.fillMaxWidth().height(8.dp),
            color = Tok.chorus, trackColor = Tok.canopy)
        return
    }
    if (!s.busy) return
    // A total of zero or less gives 0, which avoids dividing by zero; the clamp keeps got > total
    // at 1. For example, 3,500,000 of 10,000,000 gives 0.35.
    val p = if (s.total > 0) (s.got.toFloat() / s.total).coerceIn(0f, 1f) else 0f
    LinearProgressIndicator(progress = { p }, modifier = Modifier.fillMaxWidth().height(8.dp),
        color = Tok.chorus, trackColor = Tok.canopy)
    // toInt truncates, so 0.999 shows 99; the 0.35 example reads 35 with "3.5" and "10.0".
    Text(tr(R.string.update_progress, (p * 100).toInt(), mb(s.got), mb(s.total)),
        color = Tok.inkDim, fontSize = 12.sp)
}

/**
 * Uses decimal megabytes (1e6) with one decimal in the default locale, so 2,500,000 bytes prints
 * "2.5" or "2,5".
 */
private fun mb(b: Long): String = String.format(java.util.Locale.getDefault(), "%.1f", b / 1e6)

// UpdatesCard, the updates settings card: status, version, the auto-update toggle
// and the stored changelog. Shows nothing when updates are disabled.
@Composable
fun UpdatesCard() {
    val ctx = LocalContext.current
    // When updates are disabled the card renders nothing, including the hidden-test entry.
    if (!Updater.enabled(ctx)) return
    // This is a local copy read once; the switch updates it, but it does not follow setAuto calls
    // made from the banner while the card stays composed.
    var auto by remember { mutableStateOf(Updater.auto(ctx) == true) }
    // The changelog is read once per entry into composition, on the composing thread.
    val log = remember { Changelog.read(ctx) }
    var shown by remember { mutableStateOf(false) }
    Column(
        modifier = Modifier.fillMaxWidth()
            .background(Tok.canopy, RoundedCornerShape(18.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text("↻ " + tr(R.string.update_card_title), color = Tok.ink, fontWeight = FontWeight.Bold)
        // Status of a running download or install.
        val st by Updater.state.collectAsState()
        // busy and installing are checked separately, so both lines appear when both are true.
        st?.let { s ->
            if (s.busy) Text("↓ " + tr(R.string.update_downloading, s.name), color = Tok.ink, fontSize = 13.sp)
            if (s.installing) Text("↻ " + tr(R.string.update_installing), color = Tok.ink, fontSize = 13.sp)
            UpdateMeter(s)
        }
        // The current version. Seven taps unlock the hidden test, whose entry then
        // opens its dialog.
        val hiddenTest = net.ixrora.birderlands.Kit.config.hiddenTest
        // Taps are never reset and keep counting past seven; the unlocked check stops unlock from
        // running again.
        val taps = remember { mutableStateOf(0) }
        // Starts from the stored unlock state; without a hidden test this is false, so the entry
        // never shows.
        val unlocked = remember { mutableStateOf(hiddenTest?.unlocked(ctx) == true) }
        val showDialog = remember { mutableStateOf(false) }
        Text(tr(R.string.update_version, net.ixrora.birderlands.Kit.config.version),
            color = Tok.inkDim, fontSize = 13.sp,
            modifier = Modifier.clickable(
                interactionSource = remember { androidx.compose.foundation.interaction.MutableInteractionSource() },
                indication = null,
            ) {
                taps.value++
                if (taps.value >= 7 && !unlocked.value && hiddenTest != null) {
                    hiddenTest.unlock(ctx)
                    unlocked.value = true
                }
            })
        if (unlocked.value && hiddenTest != null) {
            Text(hiddenTest.label(), color = Tok.sky, fontWeight = FontWeight.Bold, fontSize = 14.sp,
                modifier = Modifier.fillMaxWidth().heightIn(min = 44.dp)
                    .clickable { showDialog.value = true }.padding(vertical = 12.dp))
        }
        // The dialog gets a dismiss callback that clears showDialog and removes it from
        // composition.
        if (showDialog.value && hiddenTest != null) hiddenTest.Dialog({ showDialog.value = false })
        // On/off toggle. Shows what it is now and the status in words.
        Row(verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)) {
            Column(verticalArrangement = Arrangement.Top, modifier = Modifier.weight(1f)) {
                Text(tr(R.string.update_auto_label), color = Tok.ink, fontSize = 14.sp)
                // The status is spelled out in words (on / off) as well as colour and sign.
                Text((if (auto) "◆ " else "○ ") +
                    tr(if (auto) R.string.update_auto_on else R.string.update_auto_off),
                    color = if (auto) Tok.chorus else Tok.inkDim,
                    fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
            Switch(checked = auto,
                onCheckedChange = { on -> auto = on; Updater.setAuto(ctx, on) },
                colors = SwitchDefaults.colors(checkedThumbColor = Tok.night,
                    checkedTrackColor = Tok.chorus,
                    uncheckedThumbColor = Tok.inkDim,
                    uncheckedTrackColor = Tok.bough))
        }
        // The stored changelog, collapsible; hidden when empty.
        if (log.isNotEmpty()) {
            Text(
                (if (shown) "▾ " else "▸ ") + tr(R.string.update_log_title),
                color = Tok.sky, fontWeight = FontWeight.Bold, fontSize = 14.sp,
                modifier = Modifier.fillMaxWidth().heightIn(min = 44.dp)
                    .clickable { shown = !shown }.padding(vertical = 12.dp),
            )
            // Entries appear in the order Changelog.read returns them, each with a header and its
            // note.
            if (shown) log.forEach { e ->
                Column(verticalArrangement = Arrangement.Top,
                    modifier = Modifier.padding(bottom = 6.dp)) {
                    // Joins version and date with a middle-dot separator in monospace.
                    Text(e.version + "  ·  " + e.date, color = Tok.gold,
                        fontWeight = FontWeight.Bold, fontSize = 13.sp,
                        fontFamily = FontFamily.Monospace)
                    Text(e.note, color = Tok.ink, fontSize = 14.sp)
                }
            }
        }
    }
}
