/*
 * Builds the content lambda for a lazy list's indexed items. Each index picks a (key, title,
 * (metres, int)) triple from placed, turns the distance into a short label, and draws a rounded,
 * clickable row that hands the key to onPick. The lambda reads placed by index, so the item count
 * given to the list must not exceed placed.size.
 */
package net.ixrora.birderlands.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.ixrora.birderlands.kit.R
import net.ixrora.birderlands.tr

/** One row of the map's hex list: the place's title and how far away it lies. */
internal fun HexListItem(
    placed: List<Triple<String, String, Pair<Double, Int>>>,
    onPick: (String) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val (key, title, dist) = placed[index]
    // Closer than 60 m counts as "here"; otherwise the distance is rounded to 10 m or shown in km.
    val here = dist.first < 60.0
    val where = if (here) tr(R.string.dir_here) else {
        // Below 1 km the metres are floored to a multiple of ten, e.g. 347.9 m → 34.79 → 34 → "340
        // m"; from 1000 up it shows km with one decimal, e.g. 1234 m → "1.2 km".
        val m = if (dist.first < 1000) "${(dist.first / 10).toInt() * 10} m"
                else "%.1f km".format(dist.first / 1000)
        tr(R.string.map_list_where, m, tr(dist.second))
    }
    Row(
        Modifier.fillMaxWidth()
            .heightIn(min = 52.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(Tok.canopy)
            .clickable { onPick(key) }
            .semantics(mergeDescendants = true) {}
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically) {
        // Weight 1 gives the title all the width left after the distance label, which keeps the
        // label at the row's end; the merged semantics above let accessibility read both texts as
        // one clickable item.
        Text(title, Modifier.weight(1f), color = Tok.ink,
             fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Text(where, color = Tok.inkDim, fontSize = 14.sp)
    }
}
