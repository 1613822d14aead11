/*
 * Holds two composable lambdas for lazy list items: the finds and readings section headings. Both
 * use 17 sp extra-bold text in the Tok.ink colour.
 */
package net.ixrora.fieldwork.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.ixrora.birderlands.tr
import net.ixrora.birderlands.ui.Tok
import net.ixrora.fieldwork.R

/** Cached composable lambdas for ScanUi: the section headings. */
internal object ScanUiItems {
    /**
     * Unlike the readings heading, this one has no top padding.
     */
    val findsHeading: @Composable LazyItemScope.() -> Unit = {
        Text(tr(R.string.fw_scan_finds), color = Tok.ink, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold)
    }
    /**
     * The 8 dp top padding sets this heading apart from the rows above it.
     */
    val readingsHeading: @Composable LazyItemScope.() -> Unit = { Text(tr(R.string.fw_scan_readings), Modifier.padding(top = 8.dp), color = Tok.ink, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold) }
}
