package net.ixrora.birderlands.ui

import android.content.Context

/**
 * Accepts the named entry through the towns API and returns its reply.
 */
internal suspend fun friendsCardAccept(context: Context, n: String): net.ixrora.birderlands.data.TownsApi.Reply {
  return net.ixrora.birderlands.data.TownsApi.accept(context, n)
}
