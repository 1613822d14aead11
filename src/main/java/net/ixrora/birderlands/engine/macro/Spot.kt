/*
 * Holds one spot as an immutable data class; its evidence may be null.
 */
package net.ixrora.birderlands.engine.macro

data class Spot(
    val id: String, val cell: String, val access: Access,
    val evidence: String?, val lat: Double, val lng: Double,
)
