/*
 * The outcome of one server call as a type: Data with the reply, or Failed with the error.
 */
package net.ixrora.birderlands.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.ixrora.birderlands.data.LevelsApi
import org.json.JSONObject

sealed interface ApiCall {
    data class Data(val value: JSONObject) : ApiCall
    data class Failed(val error: Throwable) : ApiCall
}

fun Result<JSONObject>.toApiCall(): ApiCall = fold({ ApiCall.Data(it) }, { ApiCall.Failed(it) })

/** Sets [town] (a search result) as home, off the main thread. */
suspend fun setHome(town: JSONObject): ApiCall = withContext(Dispatchers.IO) { homeCardSetHome(town).toApiCall() }

/** Shows or hides you on the home-town roster. */
fun setShow(on: Boolean): ApiCall = runCatching { LevelsApi.showOnTeam(on) }.toApiCall()
