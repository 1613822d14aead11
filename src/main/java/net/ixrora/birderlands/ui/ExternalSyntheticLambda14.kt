/*
 * Bundles a context, a cell, a stake state and other shared UI states into a no-argument function
 * object, so that a later click passes all of them to patchPanelStakeClick and returns its result.
 */
package net.ixrora.birderlands.ui

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class ExternalSyntheticLambda14(
    val context: Context,
    val cell: String,
    val stake: MutableIntState,
    val vis: MutableState<*>,
    val scope: CoroutineScope,
    val busy: MutableState<*>,
    val note: MutableState<*>,
    val onChanged: Function0<*>,
    val info: MutableState<*>
) : Function0<Any?> {

    override fun invoke(): Any? {
        return patchPanelStakeClick(context, cell, stake, vis, scope, busy, note, onChanged, info)
    }
}
