package net.ixrora.birderlands.engine

/** Whether a group is a crew or a club. */
enum class ClubKind { CREW, CLUB }
