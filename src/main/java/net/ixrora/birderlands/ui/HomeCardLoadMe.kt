/*
 * Fetches LevelsApi.me(), turning any thrown failure into null.
 */
package net.ixrora.birderlands.ui

import net.ixrora.birderlands.data.LevelsApi
import org.json.JSONObject

internal suspend fun homeCardLoadMe(): JSONObject? = runCatching { LevelsApi.me() }.getOrNull()
