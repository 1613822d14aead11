/*
 * Holds a label with its display color and an emphasis flag that defaults to true.
 */
package net.ixrora.birderlands.ui

import androidx.compose.ui.graphics.Color

data class DayMark(val text: String, val color: Color, val strong: Boolean = true)
