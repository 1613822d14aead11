/*
 * Holds a scope, three states and two strings in a no-argument function object, and passes them in
 * constructor order to levelUiAction16 on each invoke.
 */
package net.ixrora.birderlands.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class LevelUiLambda16(
    private val scope: CoroutineScope,
    private val first: MutableState<*>,
    private val second: MutableState<*>,
    private val text1: String,
    private val text2: String,
    private val third: MutableState<*>,
) : () -> Any? {
    override fun invoke(): Any? = levelUiAction16(scope, first, second, text1, text2, third)
}
