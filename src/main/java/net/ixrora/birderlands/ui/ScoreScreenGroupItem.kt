/*
 * Draws one group row for entry i of top, showing its rank within gs, its name for level lv and
 * the score picked by the shared toggle, and marks the row whose id equals myId.
 */
package net.ixrora.birderlands.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import net.ixrora.birderlands.engine.GroupScore
import net.ixrora.birderlands.engine.Level

class ScoreScreenGroupItem(
    private val top: List<GroupScore>,
    private val gs: List<GroupScore>,
    private val lv: Level,
    private val myId: String,
    private val perBirderState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) { with(scope) {
        val g = top[i]
        RankRow(
            gs.indexOf(g) + 1,
            shownName(lv, g.name),
            if (perBirderState.value) g.perBirder else g.total,
            g.id == myId,
            // neighborhoods don't show how many birders they hold
            if (lv == Level.NEIGHBORHOOD) null else "👤 ${g.birders}",
        )
    }}
}
