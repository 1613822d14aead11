package net.ixrora.birderlands.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/** Game overlays and slots for the map. */
class MapGame(
    val heat: List<HeatPoint> = emptyList(),
    val pills: List<Pill> = emptyList(),
    val halos: Collection<String> = emptyList(),
    val corner: @Composable RowScope.() -> Unit = {},
    val overlay: @Composable () -> Unit = {},
    val detail: @Composable ColumnScope.(String) -> Unit = {},
    val key: (@Composable (() -> Unit) -> Unit)? = null,
    val onPick: (String) -> Unit = {},
)
