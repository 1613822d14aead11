/*
 * The app's content: the first-run onboarding until the welcome is done, the kit's play-style
 * picker until a style is chosen, then the kit's GameShell
 * with one tab per Tab entry, showing the screen of the current tab under the scan controls, or
 * the scan sheet while it is open, after the reveal of a scan's new finds.
 */
package net.ixrora.fieldwork.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import net.ixrora.birderlands.data.TownsApi
import net.ixrora.birderlands.ui.GameShell
import net.ixrora.birderlands.ui.PlayStyle
import net.ixrora.birderlands.ui.ShellTab
import net.ixrora.birderlands.ui.StylePicker
import net.ixrora.fieldwork.data.Field
import net.ixrora.fieldwork.sense.Fixes
import net.ixrora.fieldwork.sense.Scan

/** Onboarding first, then the play style, then the tabs; a wide screen gets the side rail. Tab
 *  ids are the lower-case entry names, so MODE has the kit's MODE_TAB id. */
@Composable
fun FieldApp() {
    val ctx = LocalContext.current
    var welcomed by remember { mutableStateOf(Field.welcomed(ctx)) }
    if (!welcomed) {
        FieldOnboarding { Field.welcome(ctx); welcomed = true }
        return
    }
    var styled by remember { mutableStateOf(PlayStyle.chosen(ctx)) }
    if (!styled) {
        StylePicker { styled = true }
        return
    }
    val totals by Field.totals.collectAsState()
    var current by rememberSaveable { mutableStateOf(Tab.LOG.name.lowercase()) }
    val scan by Scan.state.collectAsState()
    var sheet by rememberSaveable { mutableStateOf(false) }
    // The finds new to this walker reveal themselves once, when the scan that made them is done.
    var revealed by rememberSaveable { mutableIntStateOf(scan.done) }
    val fresh = scan.finds.filter { it.new }
    if (!scan.running && scan.done != revealed && fresh.isNotEmpty()) {
        NewFindReveal(fresh) { revealed = scan.done }
        return
    }
    if (sheet) {
        ScanSheet { sheet = false }
        return
    }
    // The You tab holds the friends card, so its badge shows while friend asks wait on the user.
    val asks by TownsApi.asking.collectAsState()
    val tabs = Tab.entries.map { ShellTab(it.name.lowercase(), it.icon, it.label, it == Tab.YOU && asks.isNotEmpty()) }
    GameShell(tabs, current, LocalConfiguration.current.screenWidthDp >= 600, { current = it }) {
        Box(Modifier.fillMaxSize()) {
            when (Tab.valueOf(current.uppercase())) {
                Tab.LOG -> LogbookScreen(totals)
                Tab.MAP -> FieldMapScreen(Fixes.here, totals)
                Tab.FINDS -> FieldAppTabs.finds()
                Tab.TOWNS -> FieldTownsScreen(totals, Fixes.here)
                Tab.YOU -> YouScreen(totals)
                Tab.MODE -> {}
            }
            // A scan opens the sheet with its results; a walk shows its strip until stopped.
            Column(Modifier.align(Alignment.BottomCenter).padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                if (scan.walking) WalkStrip(scan) { sheet = true }
                ScanSwitch(scan, onScan = { Scan.start(ctx); sheet = true },
                    onWalk = { Scan.startWalk(ctx) }, onStop = { Scan.stopAll(ctx) })
            }
        }
    }
}
