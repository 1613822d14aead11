/*
 * Holds a dialog state along with a scope, shared UI states, a callback, a context and a cell, and
 * on each call passes all of them to patchPanelConfirm, returning its result.
 */
package net.ixrora.birderlands.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class ExternalSyntheticLambda7(
    val dialog: MutableState<*>,
    val scope: CoroutineScope,
    val busy: MutableState<*>,
    val note: MutableState<*>,
    val onChanged: Function0<*>,
    val context: Context,
    val cell: String,
    val info: MutableState<*>
) : Function0<Any?> {

    override fun invoke(): Any? {
        return patchPanelConfirm(dialog, scope, busy, note, onChanged, context, cell, info)
    }
}
