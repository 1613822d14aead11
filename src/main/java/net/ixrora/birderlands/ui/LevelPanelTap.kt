/*
 * Forwards a rung and cell tap to LevelsApi.tap and lets any exception propagate.
 */
package net.ixrora.birderlands.ui

import net.ixrora.birderlands.data.LevelsApi
import org.json.JSONObject

internal suspend fun levelPanelTap(rung: String, cell: String): JSONObject = LevelsApi.tap(rung, cell)
