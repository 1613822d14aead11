/*
 * Keeps a context, a cell, a scope and shared UI states, and forwards each Boolean it is called
 * with to patchPanelToggle as the checked value, returning that call's result.
 */
package net.ixrora.birderlands.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class ExternalSyntheticLambda20(
    val context: Context,
    val cell: String,
    val scope: CoroutineScope,
    val busy: MutableState<*>,
    val note: MutableState<*>,
    val onChanged: Function0<*>,
    val info: MutableState<*>
) : Function1<Boolean, Any?> {

    override fun invoke(checked: Boolean): Any? {
        return patchPanelToggle(context, cell, scope, busy, note, onChanged, info, checked)
    }
}
