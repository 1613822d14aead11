/*
 * Builds a horizontally scrolling row of chips that selects, through levelState, which score level
 * is shown. The first chip stands for players and carries a null level. Each Level with groups in
 * Scores.shown gets its own chip, in enum declaration order. A chip is highlighted when levelState
 * equals its level.
 */
package net.ixrora.birderlands.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import net.ixrora.birderlands.Kit
import net.ixrora.birderlands.engine.Board
import net.ixrora.birderlands.engine.Level
import net.ixrora.birderlands.engine.Scores
import net.ixrora.birderlands.tr

/** Scroll-rij met niveau-tabs: 👤 Spelers + ieder score-niveau met getoonde
 *  groepen. */
@Composable
internal fun LazyItemScope.ScoreTabs(
    board: Board,
    country: String,
    levelState: MutableState<Level?>,
    perBirderState: MutableState<Boolean>,
) {
    LazyRow(
        modifier = Modifier.padding(top = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Niveau-tabs: 👤 Spelers + ieder score-niveau met getoonde groepen.
        val items = buildList<Pair<Level?, String>> {
            add(null to "👤 ${tr(Kit.config.score.players)}")
            // Levels with no shown groups on this board get no tab, so the set of tabs changes
            // with the board.
            Level.entries.forEach { lvl ->
                if (Scores.shown(board, lvl).isNotEmpty()) {
                    add(lvl to (lvl.icon + " " + lvl.tab(country)))
                }
            }
        }
        items(items.size) { i ->
            val (lvl, label) = items[i]
            val on = levelState.value == lvl
            Chip(label, on) {
                levelState.value = lvl
                // Only the neighborhood tab resets perBirderState to false. Other tabs keep its
                // current value.
                if (lvl == Level.NEIGHBORHOOD) perBirderState.value = false
            }
        }
    }
}
