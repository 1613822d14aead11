package net.ixrora.birderlands.ui

import android.content.Context

/**
 * Dismissing goes through the same remove call as removing a friend, passing n.
 */
internal suspend fun friendsCardDismiss(context: Context, n: String): net.ixrora.birderlands.data.TownsApi.Reply {
  return net.ixrora.birderlands.data.TownsApi.remove(context, n)
}
