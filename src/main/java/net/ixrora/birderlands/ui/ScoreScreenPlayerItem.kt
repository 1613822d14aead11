/*
 * Draws one leaderboard row for entry i of top, showing its rank within ps, its public name, its
 * total and whether it is the viewer's own.
 */
package net.ixrora.birderlands.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import net.ixrora.birderlands.engine.PlayerScore
import net.ixrora.birderlands.engine.Scores

class ScoreScreenPlayerItem(
    private val top: List<PlayerScore>,
    private val ps: List<PlayerScore>,
    private val me: String,
    private val known: Set<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) { with(scope) {
        val p = top[i]
        RankRow(
            ps.indexOf(p) + 1,
            Scores.publicName(p.player, me, known),
            p.total,
            highlighted = p.player == me,
        )
    }}
}
