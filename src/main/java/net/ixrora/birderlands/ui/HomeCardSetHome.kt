/*
 * Calls LevelsApi.setHome with town's long "id" and returns any failure, including a missing id, as
 * a Result.
 */
package net.ixrora.birderlands.ui

import net.ixrora.birderlands.data.LevelsApi
import org.json.JSONObject

internal suspend fun homeCardSetHome(town: JSONObject): Result<JSONObject> = runCatching { LevelsApi.setHome(town.getLong("id")) }
