/*
 * Gives the palette roles short names for the screens. Each name is a getter, so it reads
 * Theme.palette afresh and follows palette swaps, and setting Tok.palette writes through to
 * Theme.palette.
 */
package net.ixrora.birderlands.ui

import androidx.compose.ui.graphics.Color

/** Flat names over [Theme]'s live palette, so the screens read simply. */
internal object Tok {
    val own = Theme.Own

    var palette: Palette
        get() = Theme.palette
        set(v) { Theme.palette = v }

    val bough get() = palette.surfaceHigh
    val canopy get() = palette.surface
    val night get() = palette.background
    val twig get() = palette.outline
    val ink get() = palette.text
    val inkDim get() = palette.textDim
    val alarm get() = palette.danger
    val chorus get() = palette.accent
    val dawn get() = palette.warm
    val gold get() = palette.highlight
    val sky get() = palette.info

    fun hex(c: Color): String = Theme.hex(c)
}
