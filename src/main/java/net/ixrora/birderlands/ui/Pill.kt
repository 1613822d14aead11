package net.ixrora.birderlands.ui

import androidx.compose.ui.graphics.Color

// A coloured text label placed at a map position.
data class Pill(val lat: Double, val lng: Double, val text: String, val color: Color)
