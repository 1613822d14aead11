package net.ixrora.birderlands.data

/** What one access report says. */
enum class AccessKind { OPEN, HOURS, PRIVATE_OPEN, RESIDENTS }
