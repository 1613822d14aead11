package net.ixrora.birderlands.ui

import android.content.Context
import androidx.compose.runtime.MutableState

internal suspend fun friendsCardClaim(context: Context, pickState: MutableState<String>, myNameState: MutableState<String?>): net.ixrora.birderlands.data.TownsApi.Reply {
  // Surrounding spaces are trimmed, so " kestrel " is claimed as "kestrel".
  val reply = net.ixrora.birderlands.data.TownsApi.claim(context, pickState.value.trim())
  // On failure the stored name stays as it was; the reply is returned either way.
  if (reply.ok) {
    myNameState.value = reply.body.optString("name")
  }
  return reply
}
