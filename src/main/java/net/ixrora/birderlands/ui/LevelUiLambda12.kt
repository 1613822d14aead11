/*
 * Packs a coroutine scope, a JSON object and four states into a no-argument function object that
 * hands them to levelUiAction12 on each invoke.
 */
package net.ixrora.birderlands.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

internal class LevelUiLambda12(
    private val scope: CoroutineScope,
    private val json: JSONObject,
    private val first: MutableState<*>,
    private val second: MutableState<*>,
    private val third: MutableState<*>,
    private val fourth: MutableState<*>,
) : () -> Any? {
    /**
     * Returns whatever levelUiAction12 returns, unchanged.
     */
    override fun invoke(): Any? = levelUiAction12(scope, json, first, second, third, fourth)
}
