/*
 * Holds one composable lambda that passes its close callback unchanged to MapKey.
 */
package net.ixrora.fieldwork.ui

import androidx.compose.runtime.Composable

/** Cached composable lambdas for MapUi. */
internal object MapUiSlots {
    val mapKey: @Composable (onClose: () -> Unit) -> Unit = { onClose -> MapKey(onClose) }
}
