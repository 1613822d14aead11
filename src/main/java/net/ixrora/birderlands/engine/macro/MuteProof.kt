/*
 * Proof kinds for mute asks; only LEASE takes the tenant path in Mutes.
 */
package net.ixrora.birderlands.engine.macro

/** Mute proof: ownership documents, or the lease for the tenant path. */
enum class MuteProof(val tenant: Boolean) {
    DEED(false), TITLE(false), TAX_BILL(false), REGISTRY(false),
    LEASE(true),
}
