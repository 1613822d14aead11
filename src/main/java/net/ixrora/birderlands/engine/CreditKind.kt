package net.ixrora.birderlands.engine

/** How credit attaches to a town. */
enum class CreditKind { GROUND, HOMETOWN, RESIDENCE }
