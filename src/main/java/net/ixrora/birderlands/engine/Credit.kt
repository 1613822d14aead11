package net.ixrora.birderlands.engine

// Points credited to a town, and how they attach.
data class Credit(val town: String, val points: Double, val kind: CreditKind)
