/*
 * Calls LevelsApi.setHome with obj's long "id" and returns any failure, including a missing id, as
 * a Result.
 */
package net.ixrora.birderlands.ui

import net.ixrora.birderlands.data.LevelsApi
import org.json.JSONObject

internal suspend fun homeCardSetHome(obj: JSONObject): Result<JSONObject> = runCatching { LevelsApi.setHome(obj.getLong("id")) }
