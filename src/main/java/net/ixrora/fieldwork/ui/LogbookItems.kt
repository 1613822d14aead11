/*
 * Holds three composable lambdas for lazy list items: a title block built from the log title and
 * subtitle strings, a bold heading for a new day, and a 24 dp spacer. Each is a val on an object,
 * so every read returns the same instance.
 */
package net.ixrora.fieldwork.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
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
import net.ixrora.birderlands.ui.Title
import net.ixrora.fieldwork.R

/** Cached composable lambdas for Logbook. */
internal object LogbookItems {

    val title: @Composable LazyItemScope.() -> Unit = { Title(tr(R.string.fw_log_title), tr(R.string.fw_log_sub)) }

    /**
     * Only the top gets padding, which separates this heading from the item above it and adds no
     * space below.
     */
    val newTodayHeading: @Composable LazyItemScope.() -> Unit = { Text(tr(R.string.fw_log_day_new), Modifier.padding(top = 6.dp), color = Tok.ink, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold) }

    val bottomSpacer: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(24.dp)) }
}
