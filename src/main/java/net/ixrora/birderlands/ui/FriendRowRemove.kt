/*
 * Removes a friend by name through the towns API and returns its reply for the caller to handle.
 */
package net.ixrora.birderlands.ui

import android.content.Context

internal suspend fun friendRowRemove(context: Context, friend: net.ixrora.birderlands.data.TownsApi.Friend): net.ixrora.birderlands.data.TownsApi.Reply {
  return net.ixrora.birderlands.data.TownsApi.remove(context, friend.name)
}
