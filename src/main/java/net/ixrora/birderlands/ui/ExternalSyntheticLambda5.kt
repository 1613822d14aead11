/*
 * Bundles a scope, shared UI states, a callback, a context and a cell into a no-argument function
 * object that runs patchPanelAction with them on each call.
 */
package net.ixrora.birderlands.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class ExternalSyntheticLambda5(
    val scope: CoroutineScope,
    val busy: MutableState<*>,
    val note: MutableState<*>,
    val onChanged: Function0<*>,
    val context: Context,
    val cell: String,
    val info: MutableState<*>
) : Function0<Any?> {

    override fun invoke(): Any? {
        return patchPanelAction(scope, busy, note, onChanged, context, cell, info)
    }
}
