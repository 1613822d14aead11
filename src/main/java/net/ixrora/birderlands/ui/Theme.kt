/*
 * Holds the app's colour scheme: one live palette in Compose state that the UI reads, two preset
 * palettes that can replace it, fixed signal colours, and a hex formatter.
 */
package net.ixrora.birderlands.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

object Theme {
    /** `#RRGGBB` for a colour, alpha dropped. */
    fun hex(c: Color): String = "#%06X".format(c.toArgb() and 0xFFFFFF)

    /**
     * Backed by mutableStateOf, so composables that read it recompose when a new Palette is
     * assigned; it starts on the "kit" colours.
     */
    var palette: Palette by mutableStateOf(
        Palette(
            "kit",
            Color(0xFF121416),
            Color(0xFF1B1E21),
            Color(0xFF24282C),
            Color(0xFF33383D),
            Color(0xFFF4F4F1),
            Color(0xFFA9AEB3),
            Color(0xFFF2C230),
            Color(0xFFF2C230),
            Color(0xFF6FB7FF),
            Color(0xFFFF9A4D),
            Color(0xFFFF6B6B),
        )
    )

    /** Fixed signal colours that don't follow the palette. */
    object Own {
        val mine = Color(0xFF56B4E9)
        val team = Color(0xFF009E73)
        val rival = Color(0xFFE69F00)
        val battle = Color(0xFFD55E00)
        val friend = Color(0xFFCC79A7)
        val hidden = Color(0xFF8A9A90)
    }
}

/**
 * Preset only; it takes effect once assigned to Theme.palette, directly or through Tok.palette.
 */
val CANOPY = Palette(
    "canopy",
    Color(0xFF0B1310),
    Color(0xFF141F1A),
    Color(0xFF1C2A23),
    Color(0xFF2A3A32),
    Color(0xFFF2F6EE),
    Color(0xFFB3C1B8),
    Color(0xFFB8F06A),
    Color(0xFFFFD36B),
    Color(0xFF7CC4FF),
    Color(0xFFFF9A4D),
    Color(0xFFFF8A7A),
)

val EMBER = Palette(
    "ember",
    Color(0xFF160A12),
    Color(0xFF241020),
    Color(0xFF33172C),
    Color(0xFF4A2340),
    Color(0xFFFFF0E6),
    Color(0xFFE6C3CF),
    Color(0xFFFF7A3D),
    Color(0xFFFFC93C),
    Color(0xFF6FD3FF),
    Color(0xFFFF4FA3),
    Color(0xFFFF6B7A),
)
