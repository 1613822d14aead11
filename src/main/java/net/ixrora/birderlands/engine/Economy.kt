/*
 * Resolves one payee id per account, using a shared pool constant as the last fallback.
 */
package net.ixrora.birderlands.engine

/**
 * The payee for earnings that have no one else to go to.
 */
const val COMMUNITY_POOL = "community-pool"

/**
 * The economy invariant: every earner has a payee. Full hone → themselves; otherwise their
 * referrer; orphan → the pool (routed, never dropped).
 */
fun payee(a: Account): String = when {
    // Full hone wins even when a referrer is set.
    a.hasFullHone -> a.id
    a.referrer != null -> a.referrer
    else -> COMMUNITY_POOL
}
