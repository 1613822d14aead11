/*
 * Toggles helping a friend by name through the towns API.
 */
package net.ixrora.birderlands.ui

import android.content.Context

internal suspend fun friendRowHelp(context: Context, friend: net.ixrora.birderlands.data.TownsApi.Friend): net.ixrora.birderlands.data.TownsApi.Reply {
  // A friend with helping true sends false, and the reverse.
  return net.ixrora.birderlands.data.TownsApi.help(context, friend.name, !friend.helping)
}
