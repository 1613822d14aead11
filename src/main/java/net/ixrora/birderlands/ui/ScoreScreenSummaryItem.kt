/*
 * Renders two chips side by side, 6 dp apart, whose selection mirrors a shared boolean; tapping
 * either writes it, so every reader of the same state sees the change.
 */
package net.ixrora.birderlands.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

import net.ixrora.birderlands.Kit
import net.ixrora.birderlands.kit.R
import net.ixrora.birderlands.tr

/**
 * Chips that switch the board between total scores and scores per birder.
 */
class ScoreScreenSummaryItem(
    private val perBirderState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) { with(scope) {
        // Delegation makes reads and writes go through perBirderState.value, so the click lambdas
        // update the shared state rather than a local copy.
        var perBirder by perBirderState
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The two selected flags are negations of each other, so exactly one chip is
            // highlighted at a time.
            Chip("Σ ${tr(R.string.score_total)}", selected = !perBirder, onClick = { perBirder = false })
            Chip("÷ ${tr(Kit.config.score.perPlayer)}", selected = perBirder, onClick = { perBirder = true })
        }
    }}
}
