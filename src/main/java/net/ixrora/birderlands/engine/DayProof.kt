/*
 * Bundles the signals on one claimed day and decides acceptance from them.
 */
package net.ixrora.birderlands.engine

/** Signals attached to a claimed day: a fingerprint match, a clear
 *  sybil check, and a trust value. */
data class DayProof(val fingerprintMatch: Boolean, val sybilClear: Boolean, val trust: Double) {
    /**
     * All three must hold; a trust exactly at the bar passes.
     */
    fun accepted(minTrust: Double = .5): Boolean = fingerprintMatch && sybilClear && trust >= minTrust
}
