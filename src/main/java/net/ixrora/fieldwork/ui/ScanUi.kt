/*
 * Draws the scan controls and the scan results screen in Compose. ScanSwitch and WalkStrip take a
 * ScanState and hand every tap to callbacks they are given. ScanSheet instead collects Scan.state
 * itself, so it recomposes on each new state. ScanSwitch picks between the start controls and one
 * stop button from the walking and running flags. ScanSheet lists finds first and then sensor
 * lines in one LazyColumn, so item keys from both groups must not clash.
 */
package net.ixrora.fieldwork.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.ixrora.birderlands.tr
import net.ixrora.birderlands.ui.Chip
import net.ixrora.birderlands.ui.Tok
import net.ixrora.birderlands.ui.Title
import net.ixrora.fieldwork.R
import net.ixrora.fieldwork.sense.Fixes
import net.ixrora.fieldwork.sense.Scan
import net.ixrora.fieldwork.sense.ScanState

/**
 * The scan button with the walk control beside it; while a scan or a walk
 * runs, both give way to a single stop button.
 */
@Composable
fun ScanSwitch(state: ScanState, onScan: () -> Unit, onWalk: () -> Unit, onStop: () -> Unit) {
    // One shape serves both clip and border, so the outline follows the rounded corners. The clip
    // comes before the background, so the fill is rounded too.
    val shape = RoundedCornerShape(26.dp)
    Row(
        Modifier.heightIn(min = 52.dp).clip(shape).background(Tok.canopy)
            .border(2.dp, Tok.chorus, shape),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The start controls show only when both flags are false. If either is true, the else
        // branch runs; for example, running=true and walking=false gives the stop button with the
        // scanning label and the hourglass.
        if (!state.walking && !state.running) {
            // Each label is computed once and used both as the click label and, for scan, as the
            // visible text.
            val scanLabel = tr(R.string.fw_scan_now)
            val walkLabel = tr(R.string.fw_walk_start)
            Row(
                Modifier.heightIn(min = 52.dp).background(Tok.chorus)
                    .clickable(onClickLabel = scanLabel, onClick = onScan)
                    .semantics { role = Role.Button }
                    .padding(start = 20.dp, end = 14.dp, top = 12.dp, bottom = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("📡", fontSize = 20.sp)
                Spacer(Modifier.width(8.dp))
                Text(scanLabel, color = Tok.night, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
            }
            // The walk button shows only an emoji, so contentDescription carries walkLabel for
            // accessibility. Its 52dp minimum width and height keep the touch target at least as
            // tall as the row.
            Box(
                Modifier.heightIn(min = 52.dp).widthIn(min = 52.dp)
                    .clickable(onClickLabel = walkLabel, onClick = onWalk)
                    .semantics { role = Role.Button; contentDescription = walkLabel }
                    .padding(horizontal = 12.dp, vertical = 12.dp),
                contentAlignment = Alignment.Center,
            ) { Text("🚶", fontSize = 20.sp) }
        } else {
            // Scanning or walking: one stop button for both.
            val label = tr(if (state.walking) R.string.fw_walk_stop else R.string.fw_scanning)
            // The stop action and its label stay the same in both modes; only the visible label
            // and icon depend on walking.
            val stopLabel = tr(R.string.fw_scan_stop)
            Row(
                Modifier.heightIn(min = 52.dp).background(Tok.bough)
                    .clickable(onClickLabel = stopLabel, onClick = onStop)
                    .semantics { role = Role.Button }
                    .padding(horizontal = 20.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // walking is checked before anything else, here and for the label above, so when
                // both flags are set the walk icon and walk label win.
                Text(if (state.walking) "🚶" else "⏳", fontSize = 20.sp)
                Spacer(Modifier.width(8.dp))
                Text(label, color = Tok.ink, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
            }
        }
    }
}

/**
 * Strip showing the running walk's counts; tapping anywhere on it calls [onOpen].
 */
@Composable
fun WalkStrip(state: ScanState, onOpen: () -> Unit) {
    // The width is capped at 420dp so the strip does not stretch across wide screens.
    // mergeDescendants makes the two Text lines read as one accessible element.
    Column(
        modifier = Modifier
            .widthIn(max = 420.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(Tok.canopy.copy(alpha = 0.96f))
            // The whole strip is one clickable element
            .clickable(onClick = onOpen)
            .semantics(mergeDescendants = true) {}
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.Top,
    ) {
        // walkTotal and walkNew are passed in that order, which must match the placeholders of
        // fw_walk_on.
        Text(
            "🚶 " + tr(R.string.fw_walk_on, state.walkTotal, state.walkNew),
            color = Tok.gold, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold,
        )
        // The body text takes a fixed argument rather than a value from state.
        Text(tr(R.string.fw_walk_body, Scan.WALK_EVERY_S), color = Tok.inkDim, fontSize = 12.sp)
    }
}

/** The scan screen: the finds first, then one line per sensor. */
@Composable
fun ScanSheet(onClose: () -> Unit) {
    // collectAsState subscribes to Scan.state for as long as this composable is in the
    // composition. The by delegate reads the current value.
    val state by Scan.state.collectAsState()
    Column(
        Modifier.fillMaxSize().background(Tok.night).statusBarsPadding()
            .navigationBarsPadding().padding(16.dp),
    ) {
        // Back is a real ≥44dp visible touch target.
        Text(
            "‹ " + tr(R.string.fw_back),
            color = Tok.sky, fontSize = 15.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.heightIn(min = 44.dp).clickable(onClick = onClose).padding(vertical = 12.dp),
        )
        // While a scan runs, the subtitle shows the scanning text; otherwise it shows the total
        // count from state.
        Title(
            tr(R.string.fw_scan_result_title),
            if (state.running) tr(R.string.fw_scanning) else tr(R.string.fw_scan_total, state.total),
        )
        // The spacer sits inside the check, so the gap appears only when the chip does.
        if (state.crowd) {
            Chip("👥 " + tr(R.string.fw_crowd_chip), Tok.gold)
            Spacer(Modifier.height(10.dp))
        }
        // hadGps is true when Fixes.now is non-null at composition time, and the same value is
        // passed to every ScanLine.
        val hadGps = Fixes.now != null   // read once per composition, not per item
        LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // With no finds, neither section header is added, and the list holds only sensor
            // lines.
            if (state.finds.isNotEmpty()) {
                item(content = ScanUiItems.findsHeading)
                // Find keys get an "f" prefix to keep them apart from the sensor-name keys used
                // below in the same LazyColumn; for example, id 7 becomes "f7".
                items(state.finds, key = { "f" + it.id }) { f ->
                    FindRow(f)
                }
                // The signals header sits inside the finds branch, so it appears only to separate
                // the two sections.
                item(content = ScanUiItems.readingsHeading)
            }
            // Lines are keyed by sensor.name, so each name must be unique within state.lines.
            items(state.lines, key = { it.sensor.name }) { line ->
                ScanLine(line, hadGps)
            }
        }
    }
}
