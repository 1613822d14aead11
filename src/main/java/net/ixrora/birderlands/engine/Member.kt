package net.ixrora.birderlands.engine

/** One participant. [inviter] = who invited them, or null if nobody did. */
data class Member(val id: String, val inviter: String?, val age: AgeBand, val town: String? = null)
