package net.ixrora.birderlands.engine

/** A find listing: the member's handle, age band, and whether they can be found. */
data class Listed(val handle: Handle, val age: AgeBand, val findable: Boolean)
