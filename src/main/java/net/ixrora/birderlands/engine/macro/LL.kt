package net.ixrora.birderlands.engine.macro

/** A latitude/longitude pair. */
data class LL(val lat: Double, val lng: Double)
