package net.ixrora.birderlands.ui

import android.content.Context

/**
 * Removes the named entry through the towns API, returning its reply.
 */
internal suspend fun friendsCardRemove(context: Context, n: String): net.ixrora.birderlands.data.TownsApi.Reply {
  return net.ixrora.birderlands.data.TownsApi.remove(context, n)
}
