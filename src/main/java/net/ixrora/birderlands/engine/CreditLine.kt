package net.ixrora.birderlands.engine

/** One leg of a credit render: an amount moved from→to, with its reason. */
data class CreditLine(val to: String, val amount: Double, val reason: String, val from: String)
