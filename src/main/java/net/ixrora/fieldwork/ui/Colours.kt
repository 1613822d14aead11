/*
 * Points two Fieldwork palette names at Birderlands's existing palettes, so no new colours are
 * defined here.
 */
package net.ixrora.fieldwork.ui

import net.ixrora.birderlands.ui.CANOPY
import net.ixrora.birderlands.ui.EMBER
import net.ixrora.birderlands.ui.Palette

/** Fieldwork's palettes, taken from Birderlands's: canopy and ember. */
val FW_CALM: Palette = CANOPY

val FW_GROUND: Palette = EMBER
