/*
 * Holds a single lazy grid item lambda that draws an empty spacer 24 dp tall. Because it is a val
 * on an object, every read returns the same lambda instance.
 */
package net.ixrora.fieldwork.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Cached composable lambdas for FindsUi. */
internal object FindsUiItems {
    val bottomSpacer: @Composable LazyGridItemScope.() -> Unit = { Spacer(Modifier.height(24.dp)) }
}
