/*
 * Searches through LevelsApi and lists each array element as a JSONObject. Any failure, even one
 * bad element, gives an empty list.
 */
package net.ixrora.birderlands.ui

import net.ixrora.birderlands.data.LevelsApi
import org.json.JSONObject

internal suspend fun homeCardSearch(q: String): List<JSONObject> = runCatching {
        val arr = LevelsApi.search(q)
        (0 until arr.length()).map { arr.getJSONObject(it) }
    }.getOrDefault(emptyList())
