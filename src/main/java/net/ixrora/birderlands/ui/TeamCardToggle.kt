/*
 * Sends the show-on-team switch off the main thread and flips the local switch back if that fails;
 * on success it re-reads the team into teamState.
 */
package net.ixrora.birderlands.ui

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import net.ixrora.birderlands.data.LevelsApi

import org.json.JSONObject

/** Applies the show-on-team switch; reverts it when the request fails, else re-reads the team. */
suspend fun toggleTeamCard(on: Boolean, shownState: MutableState<Boolean>, teamState: MutableState<JSONObject?>) {
    val ok = withContext(Dispatchers.IO) { runCatching { LevelsApi.showOnTeam(on) }.isSuccess }
    if (!ok) {
        shownState.value = !on
        return
    }

    // If the re-read fails, teamState keeps its old value and is not cleared to null.
    withContext(Dispatchers.IO) { runCatching { LevelsApi.team() }.getOrNull() }?.let { teamState.value = it }
}
