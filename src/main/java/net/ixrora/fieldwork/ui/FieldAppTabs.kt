/*
 * Holds one shared composable lambda that shows FindsScreen with no arguments.
 */
package net.ixrora.fieldwork.ui

import androidx.compose.runtime.Composable

/**
 * Cached composable lambdas for FieldApp.
 */
internal object FieldAppTabs {
    val finds: @Composable () -> Unit = { FindsScreen() }
}
