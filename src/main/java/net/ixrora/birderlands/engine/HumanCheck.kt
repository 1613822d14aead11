/*
 * Per-account check; helpValid needs oneHuman and trust at its threshold.
 */
package net.ixrora.birderlands.engine

data class HumanCheck(
    val account: String,
    val oneHuman: Boolean,
    val trust: Double,
)
