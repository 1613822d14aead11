/*
 * Sorts groups by whichever score the shared toggle selects when each comparison runs.
 */
package net.ixrora.birderlands.ui

import androidx.compose.runtime.MutableState

import net.ixrora.birderlands.engine.GroupScore

/** Orders groups by the shown score, highest first. */
class ScoreScreenGroupComparator(private val perBirderState: MutableState<Boolean>) : Comparator<GroupScore> {
    /**
     * b comes before a, so higher values sort first: totals 5 and 9 put 9 ahead.
     */
    override fun compare(a: GroupScore, b: GroupScore) = compareValues(
        if (perBirderState.value) b.perBirder else b.total,
        if (perBirderState.value) a.perBirder else a.total,
    )
}
