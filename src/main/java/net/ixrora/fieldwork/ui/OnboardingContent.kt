/*
 * Holds one column-scoped composable lambda that shows the two first-run welcome strings as
 * separate text lines.
 */
package net.ixrora.fieldwork.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.ixrora.birderlands.tr
import net.ixrora.birderlands.ui.Tok
import net.ixrora.fieldwork.R

/** Cached composable lambdas for Onboarding: the first-run welcome lines. */
internal object OnboardingContent {
    /**
     * Strings are shown in list order, each with 4 dp above and below, so an ID added to the list
     * gives one more line in the same style.
     */
    val welcomeLines: @Composable ColumnScope.() -> Unit = {
        listOf(R.string.fw_welcome_1, R.string.fw_welcome_2).forEach { id ->
            Text(tr(id), Modifier.padding(vertical = 4.dp), color = Tok.ink, fontSize = 16.sp)
        }
    }
}
