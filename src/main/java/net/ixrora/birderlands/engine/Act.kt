/*
 * Defines the leaf unit of hone: each act has a name and a pillar, and first is false unless an
 * act overrides it.
 */
package net.ixrora.birderlands.engine

/**
 * An Act is a leaf: the base unit of hone. An Act carries its pillar.
 */
interface Act {
    /** Stable identifier. */
    val name: String
    val pillar: Pillar

    /**
     * Optional first-time marker. false by default so the effect is opt-in
     * per act.
     */
    val first: Boolean get() = false
}
