/*
 * Opt-out covering a set of spot ids, with proof kind, hash and residency flag.
 */
package net.ixrora.birderlands.engine.macro

data class OptOut(val id: String, val spotIds: Set<String>, val proof: ProofKind, val proofSha256: String, val resident: Boolean)
