/*
 * Draws the score list's header as a lazy list item: a trophy-prefixed translated title filling
 * the spare width, then a translated close label that calls onClose when tapped.
 */
package net.ixrora.birderlands.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.ixrora.birderlands.kit.R
import net.ixrora.birderlands.tr

/** Header row of the score list: title and a close action. */
private class ScoreScreenHeaderItem(private val onClose: () -> Unit) {
  /**
   * Being a LazyItemScope extension, Content can only run inside a lazy list item.
   */
  @Composable fun LazyItemScope.Content() = Row(Modifier.fillMaxWidth().padding(top = 12.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
    // weight(1f) gives the title all the width the close label leaves, pushing the label to the
    // right end.
    Text("\ud83c\udfc6 ${tr(R.string.score_title)}", Modifier.weight(1f), color = Tok.ink, fontSize = 28.sp, fontWeight = FontWeight.ExtraBold)
    // clickable comes before padding, so the whole padded label, at least 44 dp tall, responds to
    // taps.
    Text(tr(R.string.encounter_close), Modifier.heightIn(min = 44.dp).clickable(onClick = onClose).padding(12.dp), color = Tok.inkDim, fontWeight = FontWeight.Bold)
  }
}
