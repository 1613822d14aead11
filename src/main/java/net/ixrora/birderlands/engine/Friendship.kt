/*
 * Record of a friend request between two players, with its state and start time.
 */
package net.ixrora.birderlands.engine

data class Friendship(val askedBy: String, val asked: String, val state: FriendState, val since: Long)
