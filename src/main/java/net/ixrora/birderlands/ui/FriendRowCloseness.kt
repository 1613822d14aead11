/*
 * Sends a new closeness level for a friend, by name, to the towns API and returns its reply.
 */
package net.ixrora.birderlands.ui

import android.content.Context

/** Sets the closeness to a friend; the current cell is sent only for "HOME_HEX". */
internal suspend fun friendRowCloseness(context: Context, friend: net.ixrora.birderlands.data.TownsApi.Friend, next: String): net.ixrora.birderlands.data.TownsApi.Reply {
  // Any other level passes null, so currentCell is only looked up when needed.
  return net.ixrora.birderlands.data.TownsApi.closeness(context, friend.name, next, if (next == "HOME_HEX") {
                currentCell(context)
            } else {
                null
            })
}
