package net.ixrora.birderlands.ui

import androidx.compose.ui.graphics.Color

/** A visual identity: the token colours under one id, in one immutable instance. */
class Palette(
    val id: String,
    val background: Color,
    val surface: Color,
    val surfaceHigh: Color,
    val outline: Color,
    val text: Color,
    val textDim: Color,
    val accent: Color,
    val highlight: Color,
    val info: Color,
    val warm: Color,
    val danger: Color,
)
