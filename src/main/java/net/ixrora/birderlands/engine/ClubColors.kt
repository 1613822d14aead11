package net.ixrora.birderlands.engine

/**
 * The named palette for club colors: a closed set of names, each mapped to
 * its hex. Order is the legend's.
 */
object ClubColors {
    /** name → hex (no `#`). LinkedHashMap keeps the swatch order stable. */
    val PALETTE: Map<String, String> = linkedMapOf(
        "scarlet" to "D3203A", "crimson" to "A51F36", "maroon" to "6E1A2B",
        "orange" to "F08A24", "gold" to "F2B705",
        "green" to "2E8B57", "forest" to "1F4D2B", "teal" to "15998F", "sky" to "56B4E9",
        "royal" to "2A4BC0", "navy" to "1B2A4A", "purple" to "5B2A86",
        "pink" to "E07AA8", "brown" to "7A4E2D",
        "gray" to "8A8D91", "black" to "141414", "white" to "F4F4F2"
    )

    /** True if [c] is a name in the palette. */
    fun ok(c: String): Boolean = c in PALETTE
}
