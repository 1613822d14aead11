/*
 * Contract for named land regions that answer point tests.
 */
package net.ixrora.birderlands.engine.macro

/**
 * A land area of some kind that can tell whether it contains a point.
 */
interface Area {
    val kind: String

    val name: String

    /**
     * Each implementation decides against its own shape.
     */
    fun contains(p: LL): Boolean

    /** True where the land is open ground. */
    val openGround: Boolean
    val public: Boolean
}
