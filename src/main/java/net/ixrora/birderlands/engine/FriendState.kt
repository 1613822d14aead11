package net.ixrora.birderlands.engine

/** Where a friendship sits. One ask, one answer — pending is not friends. */
enum class FriendState { ASKED, FRIENDS }
