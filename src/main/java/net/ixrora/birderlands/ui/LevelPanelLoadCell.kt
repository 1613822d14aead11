/*
 * Loads one cell through LevelsApi.cell and returns null on any failure.
 */
package net.ixrora.birderlands.ui

import net.ixrora.birderlands.data.LevelsApi
import org.json.JSONObject

internal suspend fun levelPanelLoadCell(cell: String): JSONObject? = runCatching { LevelsApi.cell(cell) }.getOrNull()
