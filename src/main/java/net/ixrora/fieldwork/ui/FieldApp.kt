/*
 * The app's content: the first-run onboarding until the welcome is done, then the kit's GameShell
 * with one tab per Tab entry, showing the screen of the current tab.
 */
package net.ixrora.fieldwork.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import net.ixrora.birderlands.ui.GameShell
import net.ixrora.birderlands.ui.ShellTab
import net.ixrora.fieldwork.data.Field
import net.ixrora.fieldwork.sense.Fixes

/** Onboarding first, then the tabs; a wide screen gets the side rail. Tab ids are the lower-case
 *  entry names, so MODE has the kit's MODE_TAB id. */
@Composable
fun FieldApp() {
    val ctx = LocalContext.current
    var welcomed by remember { mutableStateOf(Field.welcomed(ctx)) }
    if (!welcomed) {
        FieldOnboarding { Field.welcome(ctx); welcomed = true }
        return
    }
    val totals by Field.totals.collectAsState()
    var current by rememberSaveable { mutableStateOf(Tab.LOG.name.lowercase()) }
    val tabs = Tab.entries.map { ShellTab(it.name.lowercase(), it.icon, it.label) }
    GameShell(tabs, current, LocalConfiguration.current.screenWidthDp >= 600, { current = it }) {
        when (Tab.valueOf(current.uppercase())) {
            Tab.LOG -> LogbookScreen(totals)
            Tab.MAP -> FieldMapScreen(Fixes.here, totals)
            Tab.FINDS -> FieldAppSingletons.lambda1()
            Tab.TOWNS -> FieldTownsScreen(totals, Fixes.here)
            Tab.YOU -> YouScreen(totals)
            Tab.MODE -> {}
        }
    }
}
