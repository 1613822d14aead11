/*
 * Captures a cell, a scope, shared UI states and a context, so a later call with an Int index
 * hands them, plus that index, to patchPanelSelect and returns its result.
 */
package net.ixrora.birderlands.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class ExternalSyntheticLambda4(
    val cell: String,
    val scope: CoroutineScope,
    val busy: MutableState<*>,
    val note: MutableState<*>,
    val onChanged: Function0<*>,
    val context: Context,
    val info: MutableState<*>
) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? {
        return patchPanelSelect(cell, scope, busy, note, onChanged, context, info, index)
    }
}
