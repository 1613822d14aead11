/*
 * Packages the score board's inputs as a callable object: the constructor fixes every value, and
 * each call with a LazyListScope hands them all to scoreBoardItems, which builds the list items.
 */
package net.ixrora.birderlands.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import net.ixrora.birderlands.engine.Board
import net.ixrora.birderlands.engine.PlayerScore
import net.ixrora.birderlands.engine.Rollup

/** Item-building lambda of the score board list; forwards its captured values to `scoreBoardItems`. */
class ScoreBoardItemsLambda(
  val finished: Boolean,
  val board: Board,
  val scoreByPlayer: Rollup,
  val onShowMatrix: () -> Unit,
  val lastPlayer: PlayerScore?,
  val currentName: String?,
  val providerAsks: MutableState<AssetsProvider?>,
  val composersFacet: Map<String, Composer>,
  val providerName: String?,
  val onDownloadResult: MutableState<String?>,
  val onRemove: MutableState<String?>,
  val removeJob: Set<String>,
) : (LazyListScope) -> Unit {
  /**
   * Each invocation forwards the same captured references, so writes made later to the two
   * MutableState holders are visible to scoreBoardItems.
   */
  override fun invoke(scope: LazyListScope) {
    // Arguments follow constructor order, with the scope appended last.
    scoreBoardItems(finished, board, scoreByPlayer, onShowMatrix, lastPlayer, currentName, providerAsks, composersFacet, providerName, onDownloadResult, onRemove, removeJob, scope)
  }
}
