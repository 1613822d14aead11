/*
 * Treats a list of Park pieces as one Area, public only when non-empty and every piece is public.
 */
package net.ixrora.birderlands.engine.macro

data class Pieces(override val name: String, override val kind: String, val pieces: List<Park>): Area {
    override val public: Boolean get() = pieces.isNotEmpty() && pieces.all { it.public }
    override val openGround: Boolean get() = kind == "plaza" || kind == "beach"
    override fun contains(p: LL): Boolean = public && pieces.any { it.contains(p) }
}
